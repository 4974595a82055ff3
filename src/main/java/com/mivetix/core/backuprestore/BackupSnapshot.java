/*
 * One snapshot, for one data type, belonging to a backup and a user.
 */
package com.mivetix.core.backuprestore;

public record BackupSnapshot(
        String id,
        String backupId,
        String userId,
        String dataType,
        long createdAt,
        long sizeBytes
) {}
