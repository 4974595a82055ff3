/*
 * Keeps a registry of backup records keyed by id, plus a running byte total for the backups still
 * registered. createBackup builds a completed status at once, sizing it from the table count, and
 * stores it. restoreBackup and getBackupStatus only look the id up, while deleteBackup removes the
 * record and subtracts its size. No table data is read or copied here, so the records are
 * bookkeeping only.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Coordinates database backups.
 */
public class BackupCoordinator {
    private static final Logger log = LoggerFactory.getLogger(BackupCoordinator.class);

    /**
     * A later createBackup with the same id replaces the earlier record.
     */
    private final ConcurrentHashMap<String, BackupStatus> backups;
    private final AtomicLong totalSize;
    private volatile String cronExpression;

    public BackupCoordinator() {
        this.backups = new ConcurrentHashMap<>();
        this.totalSize = new AtomicLong();
        this.cronExpression = "";
    }

    /**
     * Create a backup for given tables.
     */
    public boolean createBackup(String backupId, List<String> tables) {
        if (backupId == null || backupId.isBlank() || tables == null) {
            return false;
        }

        long now = Instant.now().toEpochMilli();
        // One KiB per table name, so three tables give 3072 bytes. An empty list is accepted and
        // gives a size of 0.
        long size = tables.size() * 1024L; // Simulate size
        // The status is marked completed at creation, with completedAt set 5000 ms after
        // startedAt.
        BackupStatus status = new BackupStatus(
            backupId,
            "completed",
            size,
            now,
            now + 5000L // Simulate 5 second backup
        );

        backups.put(backupId, status);
        totalSize.addAndGet(size);
        log.info("Created backup {} with {} tables", backupId, tables.size());
        return true;
    }

    /**
     * Restore from a backup.
     */
    public boolean restoreBackup(String backupId) {
        if (backupId == null) {
            return false;
        }

        // Returns true for any registered id and false otherwise, and changes no state.
        BackupStatus backup = backups.get(backupId);
        if (backup == null) {
            return false;
        }

        log.info("Restored backup {}", backupId);
        return true;
    }

    /**
     * Get backup status.
     */
    public BackupStatus getBackupStatus(String backupId) {
        if (backupId == null) {
            return null;
        }

        return backups.get(backupId);
    }

    /**
     * List all backups.
     */
    public List<BackupStatus> listBackups() {
        return List.copyOf(backups.values());
    }

    /**
     * Delete a backup.
     */
    public boolean deleteBackup(String backupId) {
        if (backupId == null) {
            return false;
        }

        BackupStatus removed = backups.remove(backupId);
        if (removed != null) {
            // Subtracting the stored sizeBytes undoes what createBackup added for this record.
            totalSize.addAndGet(-removed.sizeBytes());
            log.info("Deleted backup {}", backupId);
            return true;
        }

        return false;
    }

    /**
     * Set backup schedule using cron expression.
     */
    public void scheduleBackup(String cronExpression) {
        // A null expression is ignored, and the previous schedule (initially empty) stays.
        if (cronExpression != null) {
            this.cronExpression = cronExpression;
            log.info("Scheduled backup with cron: {}", cronExpression);
        }
    }
}
