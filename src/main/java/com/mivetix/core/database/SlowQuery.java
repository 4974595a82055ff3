package com.mivetix.core.database;

/**
 * Slow query record.
 */
public record SlowQuery(
    String query,
    long durationMs,
    String tableName,
    long timestamp
) {}
