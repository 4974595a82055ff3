/*
 * Immutable totals of migration events, also given as a name-keyed map of the same counts.
 */
package com.mivetix.core.migrationtools;

import java.util.Map;

public record MigrationServiceReport(
    long totalMigrations,
    long successfulMigrations,
    long failedMigrations,
    long totalRollbacks,
    long errorCount,
    Map<String, Long> metricsSummary
) {}
