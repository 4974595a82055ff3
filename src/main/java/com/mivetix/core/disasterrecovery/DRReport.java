/*
 * Diagnostics counters with a timestamp, repeated in a metrics map keyed by counter name.
 */
package com.mivetix.core.disasterrecovery;

import java.util.Map;

public record DRReport(
    long generatedAt,
    long totalFailovers,
    long successfulFailovers,
    long failedFailovers,
    long totalBackups,
    long totalRestores,
    long errorCount,
    Map<String, Long> metrics
) {}
