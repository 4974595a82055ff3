/*
 * Runs user-level backup operations by linking a SnapshotManager, RestoreManager and
 * IntegrityVerifier, and records each outcome in BackupDiagnostics. A backup is a UUID grouping
 * one snapshot per requested data type. Its owner is remembered in backupUserIndex, and restore
 * and verify depend on that entry. Those two operations therefore work only for backups created by
 * this instance, or they fail early. The other collaborators are held only to be handed out
 * through accessors.
 */
package com.mivetix.core.backuprestore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.cloudsync.EncryptionManager;
import com.mivetix.core.serialization.CompressionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BackupManager {

    private static final Logger log = LoggerFactory.getLogger(BackupManager.class);

    private final RestoreManager restoreManager;
    private final SnapshotManager snapshotManager;
    private final ScheduleManager scheduleManager;
    private final CompressionManager compressionManager;
    private final EncryptionManager encryptionManager;
    private final IntegrityVerifier integrityVerifier;
    private final RetentionManager retentionManager;
    private final BackupBrowser backupBrowser;
    private final BackupDiagnostics backupDiagnostics;

    /**
     * Maps a backup id to its owning user. It is filled only once createBackup has finished its
     * snapshot loop, and cleared by deleteBackup.
     */
    private final ConcurrentMap<String, String> backupUserIndex = new ConcurrentHashMap<>();
    /**
     * Keeps a copy of the requested data types for each backup id, so later changes to the
     * caller's list do not affect it.
     */
    private final ConcurrentMap<String, List<String>> backupDataTypes = new ConcurrentHashMap<>();

    public BackupManager(RestoreManager restoreManager, SnapshotManager snapshotManager,
                         ScheduleManager scheduleManager, CompressionManager compressionManager,
                         EncryptionManager encryptionManager, IntegrityVerifier integrityVerifier,
                         RetentionManager retentionManager, BackupBrowser backupBrowser,
                         BackupDiagnostics backupDiagnostics) {
        this.restoreManager = restoreManager;
        this.snapshotManager = snapshotManager;
        this.scheduleManager = scheduleManager;
        this.compressionManager = compressionManager;
        this.encryptionManager = encryptionManager;
        this.integrityVerifier = integrityVerifier;
        this.retentionManager = retentionManager;
        this.backupBrowser = backupBrowser;
        this.backupDiagnostics = backupDiagnostics;
    }

    /**
     * Validation failures still count as a failed backup in the diagnostics, even though no
     * snapshot work is attempted.
     */
    public BackupResult createBackup(String userId, List<String> dataTypes) {
        if (userId == null || dataTypes == null || dataTypes.isEmpty()) {
            backupDiagnostics.recordBackup(false);
            return new BackupResult(false, null, 0, "Invalid parameters");
        }

        // A fresh id on each call links every snapshot of this backup together, and it serves as
        // the key in both index maps.
        String backupId = UUID.randomUUID().toString();
        int snapshotCount = 0;

        try {
            for (String dataType : dataTypes) {
                // The payload is a text built from the user, type and current millis, encoded with
                // the platform default charset.
                byte[] sampleData = ("backup-" + userId + "-" + dataType + "-" + System.currentTimeMillis()).getBytes();

                BackupSnapshot snapshot = snapshotManager.createSnapshot(userId, backupId, dataType, sampleData);
                // Only non-null snapshots are counted, yet the result is still success. Requesting
                // three types and getting two snapshots reports snapshotCount 2 with success true.
                if (snapshot != null) {
                    snapshotCount++;
                }
            }

            // The indexes are written only once every snapshot call has returned. If one throws,
            // the backup is never indexed, although snapshots made earlier remain.
            backupUserIndex.put(backupId, userId);
            backupDataTypes.put(backupId, new ArrayList<>(dataTypes));
            backupDiagnostics.recordBackup(true);

            log.info("Backup created: {} for user {} with {} snapshots", backupId, userId, snapshotCount);
            return new BackupResult(true, backupId, snapshotCount, "Backup created successfully");
        } catch (Exception e) {
            backupDiagnostics.recordBackup(false);
            backupDiagnostics.recordError("BackupManager", e.getMessage());
            return new BackupResult(false, null, 0, "Backup failed: " + e.getMessage());
        }
    }

    /**
     * Returns false without touching diagnostics for a null or unknown id. Only restores that are
     * actually attempted are counted.
     */
    public boolean restoreBackup(String backupId) {
        if (backupId == null) return false;

        // The owner comes from the local index, not from the snapshots. A backup unknown to this
        // instance cannot be restored even if SnapshotManager still holds its snapshots.
        String userId = backupUserIndex.get(backupId);
        if (userId == null) return false;

        try {
            RestoreResult result = restoreManager.restore(backupId, userId);
            backupDiagnostics.recordRestore(result.success());
            return result.success();
        } catch (Exception e) {
            backupDiagnostics.recordRestore(false);
            backupDiagnostics.recordError("BackupManager", e.getMessage());
            return false;
        }
    }

    public List<BackupSnapshot> listBackups(String userId) {
        if (userId == null) return List.of();
        return snapshotManager.getSnapshotsByUser(userId);
    }

    /**
     * Returns true for any non-null id whose deletion throws nothing, including an id that has no
     * snapshots or index entries.
     */
    public boolean deleteBackup(String backupId) {
        if (backupId == null) return false;

        try {
            // Snapshots are deleted before the index entries are removed. If a deletion throws,
            // the index entries stay, and restore and verify still recognise the id.
            snapshotManager.getSnapshots(backupId).forEach(s -> snapshotManager.deleteSnapshot(s.id()));
            backupUserIndex.remove(backupId);
            backupDataTypes.remove(backupId);
            log.info("Backup deleted: {}", backupId);
            return true;
        } catch (Exception e) {
            backupDiagnostics.recordError("BackupManager", e.getMessage());
            return false;
        }
    }

    /**
     * Early rejections return an invalid report with an empty hash and are not recorded as
     * verifications.
     */
    public IntegrityReport verifyBackup(String backupId) {
        if (backupId == null) {
            return new IntegrityReport(false, "", System.currentTimeMillis());
        }

        String userId = backupUserIndex.get(backupId);
        if (userId == null) {
            return new IntegrityReport(false, "", System.currentTimeMillis());
        }

        // The hash passed in is a SHA-256 of the id's bytes, which is the same input
        // IntegrityVerifier.verifyBackup hashes before it compares.
        String hash = integrityVerifier.computeHash(backupId.getBytes());
        IntegrityReport report = integrityVerifier.verifyBackup(backupId, hash);
        backupDiagnostics.recordVerification(report.valid());
        return report;
    }

    public RestoreManager restoreManager() { return restoreManager; }
    public SnapshotManager snapshotManager() { return snapshotManager; }
    public ScheduleManager scheduleManager() { return scheduleManager; }
    public CompressionManager compressionManager() { return compressionManager; }
    public EncryptionManager encryptionManager() { return encryptionManager; }
    public IntegrityVerifier integrityVerifier() { return integrityVerifier; }
    public RetentionManager retentionManager() { return retentionManager; }
    public BackupBrowser backupBrowser() { return backupBrowser; }
    public BackupDiagnostics backupDiagnostics() { return backupDiagnostics; }
}
