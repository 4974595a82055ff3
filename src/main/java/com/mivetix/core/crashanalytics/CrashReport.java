/*
 * Raw crash report as submitted; validation checks crashId, stackTrace and timestamp, and the
 * stats group reports by applicationVersion.
 */
package com.mivetix.core.crashanalytics;

import java.util.List;

public record CrashReport(
        String crashId,
        long timestamp,
        String applicationVersion,
        String platform,
        String operatingSystem,
        String threadInfo,
        String stackTrace,
        List<String> loadedModules,
        String memorySummary,
        String deviceInfo,
        String sessionId,
        String correlationId,
        List<String> recentLogs
) {
}
