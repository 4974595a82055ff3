package com.mivetix.core.database;

/**
 * Connection info from pool.
 */
public record ConnectionInfo(
    String connectionId,
    long acquiredAt,
    String status
) {}
