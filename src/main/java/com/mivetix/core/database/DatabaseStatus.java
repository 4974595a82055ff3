package com.mivetix.core.database;

/**
 * Database status snapshot.
 */
public record DatabaseStatus(
    String status, // connected, disconnected
    String currentVersion,
    int activeConnections,
    int tableCount,
    long uptimeMs
) {}
