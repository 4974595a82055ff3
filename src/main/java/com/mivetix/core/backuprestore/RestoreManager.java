/*
 * Restores backups by looking up their snapshots in SnapshotManager and recording each restore
 * under a new restore id. Four maps keyed by restore id hold the result, source backup, owner and
 * data types. A restore can later be rolled back by replacing its result, and per-user history is
 * found through the owner map. Restore fails only when parameters are null or no snapshots exist.
 */
package com.mivetix.core.backuprestore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RestoreManager {

    private static final Logger log = LoggerFactory.getLogger(RestoreManager.class);

    /**
     * Latest result for each restore id. rollback overwrites the entry rather than adding a new
     * one.
     */
    private final ConcurrentMap<String, RestoreResult> restoreResults = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, String> restoreBackupMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> restoreDataTypes = new ConcurrentHashMap<>();
    /**
     * Owner of each restore, the only link that getRestoreHistory uses to find a user's restores.
     */
    private final ConcurrentMap<String, String> restoreUsers = new ConcurrentHashMap<>();
    private final SnapshotManager snapshotManager;

    public RestoreManager(SnapshotManager snapshotManager) {
        this.snapshotManager = snapshotManager;
    }

    /**
     * The userId is stored, not checked against the snapshots' owner, so any non-null user can
     * restore any backup that has snapshots.
     */
    public RestoreResult restore(String backupId, String userId) {
        if (backupId == null || userId == null) {
            return new RestoreResult(false, null, 0, "Invalid parameters");
        }

        // The id is made before the empty check, so the "No snapshots" result carries an id that
        // none of the maps ever records. Rollback and history cannot see it.
        String restoreId = UUID.randomUUID().toString();
        List<BackupSnapshot> snapshots = snapshotManager.getSnapshots(backupId);

        if (snapshots.isEmpty()) {
            return new RestoreResult(false, restoreId, 0, "No snapshots to restore");
        }

        // All entries are written before the result is stored, so once a result is visible its
        // backup, owner and types are already recorded.
        restoreBackupMap.put(restoreId, backupId);
        restoreUsers.put(restoreId, userId);
        restoreDataTypes.put(restoreId, snapshots.stream().map(BackupSnapshot::dataType).toList());

        RestoreResult result = new RestoreResult(true, restoreId, snapshots.size(), "Restore completed");
        restoreResults.put(restoreId, result);

        log.info("Restore completed: {} from backup {}", restoreId, backupId);
        return result;
    }

    /**
     * Records the list under the given backup id without checking that the backup or its snapshots
     * exist. It returns true for any non-null, non-empty input.
     */
    public boolean restoreSelected(String backupId, List<String> dataTypes) {
        if (backupId == null || dataTypes == null || dataTypes.isEmpty()) return false;

        restoreDataTypes.put(backupId, new ArrayList<>(dataTypes));
        log.info("Selected restore for backup {} with {} types", backupId, dataTypes.size());
        return true;
    }

    /**
     * Sizes are summed over all snapshots, and data types are deduplicated in first-seen order.
     * Two snapshots of 100 and 250 bytes, both of type "photos", give totalSize 350 and types
     * ["photos"].
     */
    public RestorePreview previewRestore(String backupId) {
        if (backupId == null) {
            return new RestorePreview(null, List.of(), 0, 0);
        }

        List<BackupSnapshot> snapshots = snapshotManager.getSnapshots(backupId);
        List<String> types = snapshots.stream().map(BackupSnapshot::dataType).distinct().toList();
        long totalSize = snapshots.stream().mapToLong(BackupSnapshot::sizeBytes).sum();
        // Uses the first snapshot in the order SnapshotManager returns them, not the minimum
        // timestamp. It gives 0 when there are none.
        long createdAt = snapshots.isEmpty() ? 0 : snapshots.getFirst().createdAt();

        return new RestorePreview(backupId, types, totalSize, createdAt);
    }

    /**
     * Keeps the restored count but marks success false. Rolling back an id a second time is
     * allowed and returns true again.
     */
    public boolean rollback(String restoreId) {
        if (restoreId == null || !restoreResults.containsKey(restoreId)) {
            return false;
        }

        RestoreResult result = restoreResults.get(restoreId);
        RestoreResult rolledBack = new RestoreResult(false, restoreId, result.restoredCount(), "Rolled back");
        restoreResults.put(restoreId, rolledBack);

        log.info("Restore rolled back: {}", restoreId);
        return true;
    }

    /**
     * Scans every result and keeps those whose restore id maps to this user. Each result stored by
     * this class has a message, so the non-null check removes none of them.
     */
    public List<RestoreResult> getRestoreHistory(String userId) {
        if (userId == null) return List.of();
        return restoreResults.values().stream()
                .filter(r -> r.message() != null)
                .filter(r -> userId.equals(restoreUsers.get(r.restoreId())))
                .toList();
    }

    /**
     * Exposes the live map itself, so callers' changes affect rollback and history directly.
     */
    public ConcurrentMap<String, RestoreResult> restoreResults() { return restoreResults; }
}
