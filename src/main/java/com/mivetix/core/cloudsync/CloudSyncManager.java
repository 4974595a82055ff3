/*
 * Coordinates a user's sync by turning data into a versioned snapshot through SnapshotManager,
 * bumping the matching counter in VersionManager, recording the outcome in SyncDiagnostics and
 * stamping the user's last sync time. syncAll writes a fixed profile record, while syncData pushes
 * whatever OfflineCache holds for one data type. resolveConflicts hands stored conflicts to
 * ConflictResolver one at a time. The syncing flag and the per-user timestamp map are the only
 * state kept here, and every call on one instance shares them.
 */
package com.mivetix.core.cloudsync;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.serialization.CompressionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudSyncManager {
    private static final Logger log = LoggerFactory.getLogger(CloudSyncManager.class);
    private final SnapshotManager snapshotManager;
    private final ConflictResolver conflictResolver;
    private final SyncScheduler syncScheduler;
    private final EncryptionManager encryptionManager;
    private final CompressionManager compressionManager;
    private final DeviceRegistry deviceRegistry;
    private final VersionManager versionManager;
    private final OfflineCache offlineCache;
    private final SyncDiagnostics syncDiagnostics;
    /**
     * A single flag, not a count: each sync call sets it on entry and clears it in its finally
     * block, and pauseSync also clears it.
     */
    private volatile boolean syncing = false;
    /**
     * Wall-clock milliseconds of each user's last successful sync; failed or rejected calls leave
     * the entry untouched.
     */
    private final Map<String, Long> lastSyncTimes = new ConcurrentHashMap<>();

    public CloudSyncManager(SnapshotManager snapshotManager,
                            ConflictResolver conflictResolver,
                            SyncScheduler syncScheduler,
                            EncryptionManager encryptionManager,
                            CompressionManager compressionManager,
                            DeviceRegistry deviceRegistry,
                            VersionManager versionManager,
                            OfflineCache offlineCache,
                            SyncDiagnostics syncDiagnostics) {
        this.snapshotManager = snapshotManager;
        this.conflictResolver = conflictResolver;
        this.syncScheduler = syncScheduler;
        this.encryptionManager = encryptionManager;
        this.compressionManager = compressionManager;
        this.deviceRegistry = deviceRegistry;
        this.versionManager = versionManager;
        this.offlineCache = offlineCache;
        this.syncDiagnostics = syncDiagnostics;
    }

    public SyncResult syncAll(String userId) {
        log.info("Syncing all data for userId={}", userId);
        // A null user is recorded as a failed sync under the type "all" before any snapshot is
        // written.
        if (userId == null) {
            syncDiagnostics.recordSync("all", false);
            return new SyncResult(false, 0, 0, "Invalid userId");
        }

        syncing = true;
        int synced = 0;
        int conflicts = 0;

        try {
            // The profile payload is a single lastLogin entry holding the current time in
            // milliseconds, so synced reaches at most 1 and conflicts stays 0.
            Map<String, String> data = Map.of("lastLogin", String.valueOf(System.currentTimeMillis()));
            snapshotManager.createSnapshot(userId, "profile", data);
            synced++;
            versionManager.incrementVersion(userId, "profile");
            syncDiagnostics.recordSync("profile", true);
            lastSyncTimes.put(userId, System.currentTimeMillis());
            return new SyncResult(true, synced, conflicts, "Sync completed");
        } catch (Exception e) {
            // Failure is recorded under "all" while success is recorded under "profile"; synced is
            // 1 here only if createSnapshot succeeded and a later step threw.
            syncDiagnostics.recordSync("all", false);
            return new SyncResult(false, synced, conflicts, "Sync failed: " + e.getMessage());
        } finally {
            syncing = false;
        }
    }

    public boolean syncData(String userId, String dataType) {
        if (userId == null || dataType == null) {
            return false;
        }

        syncing = true;
        try {
            Map<String, String> data = offlineCache.getCached(userId, dataType);
            // An empty cache writes no snapshot and leaves the version alone, yet still counts as
            // a successful sync and updates the last sync time.
            if (!data.isEmpty()) {
                snapshotManager.createSnapshot(userId, dataType, data);
                versionManager.incrementVersion(userId, dataType);
            }
            syncDiagnostics.recordSync(dataType, true);
            lastSyncTimes.put(userId, System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            syncDiagnostics.recordSync(dataType, false);
            return false;
        } finally {
            syncing = false;
        }
    }

    public boolean resolveConflicts(String userId, String dataType, String strategy) {
        if (userId == null || dataType == null || strategy == null) {
            return false;
        }

        int resolved = 0;
        // Each stored conflict for this user and type is passed to resolve with the same strategy,
        // and only those it accepts are counted in diagnostics.
        for (ConflictResolver.SyncConflict c : conflictResolver.detectConflicts(userId, dataType)) {
            if (conflictResolver.resolve(c.id(), strategy)) {
                syncDiagnostics.recordConflictResolved();
                resolved++;
            }
        }
        // Returns false both when nothing was pending and when no resolution succeeded.
        return resolved > 0;
    }

    public void pauseSync() {
        syncing = false;
    }

    public void resumeSync() {
    }

    public boolean isSyncing() {
        return syncing;
    }

    public long lastSyncTime(String userId) {
        // 0 means no successful sync has been recorded; a null userId throws NullPointerException
        // because ConcurrentHashMap rejects null keys.
        return lastSyncTimes.getOrDefault(userId, 0L);
    }
}
