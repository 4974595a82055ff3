package com.mivetix.core.testingservice;

/** Hands out the coverage measured per run; no coverage agent is attached here, so every run reports zero lines. */
public class CoverageReporter {

    /** Returns the coverage of run {@code runId}: nothing is measured, so zero of zero lines. */
    public CoverageReport getCoverage(String runId) {
        return new CoverageReport(runId, 0, 0);
    }
}
