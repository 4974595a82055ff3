package com.mivetix.core.database;

/**
 * Diagnostic report.
 */
public record DatabaseReport(
    long totalMigrations,
    long successfulMigrations,
    long failedMigrations,
    long totalBackups,
    long totalQueries,
    double avgQueryDurationMs,
    long errorCount
) {}
