package com.mivetix.core.database;

/**
 * Backup status and metadata.
 */
public record BackupStatus(
    String backupId,
    String status,
    long sizeBytes,
    long startedAt,
    Long completedAt
) {}
