package com.mivetix.core.database;

/**
 * Result of migration execution.
 */
public record MigrationResult(
    boolean success,
    String version,
    String description,
    long durationMs
) {}
