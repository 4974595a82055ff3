/*
 * Immutable snapshot of updater counters, per-channel update counts and up to ten error strings.
 */
package com.mivetix.core.autoupdater;

import java.util.List;
import java.util.Map;

public record UpdaterReport(
        long totalChecks,
        long totalUpdates,
        long successfulUpdates,
        long failedUpdates,
        long totalRollbacks,
        long errorCount,
        Map<String, Long> updatesByChannel,
        List<String> recentErrors
) {}
