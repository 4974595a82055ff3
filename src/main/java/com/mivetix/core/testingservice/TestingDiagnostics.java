package com.mivetix.core.testingservice;

import java.util.concurrent.atomic.AtomicLong;

/** Counters of the testing service. */
public class TestingDiagnostics {

    private final AtomicLong testRuns = new AtomicLong(0);
    private final AtomicLong testsPassed = new AtomicLong(0);
    private final AtomicLong testsFailed = new AtomicLong(0);

    /** Counts a suite run. */
    public void recordTestRun() {
        testRuns.incrementAndGet();
    }

    /** Counts one test result. */
    public void recordTestResult(boolean passed) {
        (passed ? testsPassed : testsFailed).incrementAndGet();
    }
}
