/*
 * Counts test runs, and passed and failed test results, in atomic counters, so concurrent callers
 * never lose an increment.
 */
package com.mivetix.core.testingservice;

import java.util.concurrent.atomic.AtomicLong;

public class TestingDiagnostics {

    private final AtomicLong testRuns = new AtomicLong(0);
    private final AtomicLong testsPassed = new AtomicLong(0);
    private final AtomicLong testsFailed = new AtomicLong(0);

    public void recordTestRun() {
        testRuns.incrementAndGet();
    }

    public void recordTestResult(boolean passed) {
        (passed ? testsPassed : testsFailed).incrementAndGet();
    }
}
