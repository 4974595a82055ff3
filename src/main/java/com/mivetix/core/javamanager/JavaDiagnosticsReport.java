/*
 * Immutable report of DiagnosticsCollector's counters, plus launch counts keyed by the string
 * passed to recordLaunch.
 */
package com.mivetix.core.javamanager;

import java.util.Map;

public record JavaDiagnosticsReport(
        long totalDiscoveries,
        long totalDownloads,
        long successfulDownloads,
        long failedDownloads,
        long totalLaunches,
        long totalErrors,
        Map<String, Long> runtimesByVendor
) {}
