package com.mivetix.core.database;

/**
 * Audit log entry.
 */
public record AuditEntry(
    String id,
    String userId,
    String action,
    String details,
    long timestamp
) {}
