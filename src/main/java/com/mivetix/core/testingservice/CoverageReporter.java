/*
 * Builds a coverage report for a run id, always with zero lines.
 */
package com.mivetix.core.testingservice;

public class CoverageReporter {

    public CoverageReport getCoverage(String runId) {
        return new CoverageReport(runId, 0, 0);
    }
}
