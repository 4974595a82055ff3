/*
 * Outcome of createBackup. backupId is null whenever success is false.
 */
package com.mivetix.core.backuprestore;

public record BackupResult(
        boolean success,
        String backupId,
        int snapshotCount,
        String message
) {}
