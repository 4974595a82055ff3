/*
 * Immutable snapshot of version-manager counters, with install counts broken down per type key.
 */
package com.mivetix.core.versionmanager;

import java.util.Map;

public record VersionReport(
        long totalRefreshes, long totalInstalls, long successfulInstalls, long failedInstalls,
        long totalVerifications, long passedVerifications, long totalErrors,
        Map<String, Long> installCountByType
) {}
