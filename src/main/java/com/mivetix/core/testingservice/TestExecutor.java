package com.mivetix.core.testingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;

/**
 * Stand-in for the remote test runners a suite is dispatched to; none can be had here, so every suite
 * "runs" {@value #SUITE_SIZE} tests of which the last fails, and no real test code is executed.
 */
public class TestExecutor {
    private static final Logger log = LoggerFactory.getLogger(TestExecutor.class);

    static final int SUITE_SIZE = 10;

    public TestRunResult execute(String suiteId, String environment) {
        int passed = SUITE_SIZE - 1;
        TestRunResult result = new TestRunResult(UUID.randomUUID().toString(), suiteId, environment, SUITE_SIZE, passed, "failed");
        log.debug("Ran suite {} in {}: {}/{} passed", suiteId, environment, passed, SUITE_SIZE);
        return result;
    }
}
