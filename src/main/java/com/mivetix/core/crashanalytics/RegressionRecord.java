package com.mivetix.core.crashanalytics;

/**
 * Historical record for crash regressions.
 */
public record RegressionRecord(
        String version,
        int crashCount,
        int newIssues,
        long detectedAt
) {
}
