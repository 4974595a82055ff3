package com.mivetix.core.crashanalytics;

import java.util.Map;

/**
 * Aggregated statistics for crash analytics.
 */
public record CrashStats(
        long totalCrashes,
        long totalIssues,
        int openIssues,
        int resolvedIssues,
        double resolutionRate,
        Map<String, Long> crashesByVersion
) {
}
