package com.mivetix.core.crashanalytics;

/**
 * Aggregated diagnostics report.
 */
public record CrashAnalyticsReport(
        long totalCrashes,
        long totalProcessed,
        long successfulProcessed,
        long failedProcessed,
        long totalClusters,
        long errorCount
) {
}
