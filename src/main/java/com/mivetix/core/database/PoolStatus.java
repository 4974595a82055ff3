package com.mivetix.core.database;

/**
 * Pool status snapshot.
 */
public record PoolStatus(
    int active,
    int idle,
    int max,
    int pending
) {}
