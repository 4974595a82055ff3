/*
 * Records metadata for backup snapshots in an in-memory map keyed by a generated snapshot ID; only
 * the size of the supplied data is kept, not the bytes. Snapshots can be looked up singly, by
 * backup ID or by user, and a separate counter tracks how many are stored.
 */
package com.mivetix.core.backuprestore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages backup snapshots and their metadata.
 */
public class SnapshotManager {
    private static final Logger log = LoggerFactory.getLogger(SnapshotManager.class);

    private final ConcurrentMap<String, BackupSnapshot> snapshots = new ConcurrentHashMap<>();
    /**
     * Raised on each insert and lowered only when a delete actually removes an entry, so it
     * follows the map's size.
     */
    private final AtomicInteger counter = new AtomicInteger(0);

    public BackupSnapshot createSnapshot(String userId, String dataType, byte[] data) {
        // A fresh random backup ID makes each snapshot created this way its own one-member backup
        // group.
        return createSnapshot(userId, UUID.randomUUID().toString(), dataType, data);
    }

    public BackupSnapshot createSnapshot(String userId, String backupId, String dataType, byte[] data) {
        // Any null argument yields null, and nothing is stored or counted.
        if (userId == null || backupId == null || dataType == null || data == null) return null;
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // Only data.length is recorded; createdAt is the clock time RetentionManager uses for
        // ordering and age checks.
        BackupSnapshot snapshot = new BackupSnapshot(id, backupId, userId, dataType, now, data.length);
        snapshots.put(id, snapshot);
        counter.incrementAndGet();
        log.info("Snapshot created: {} for user {} type {}", id, userId, dataType);
        return snapshot;
    }

    public BackupSnapshot getSnapshot(String snapshotId) {
        if (snapshotId == null) return null;
        return snapshots.get(snapshotId);
    }

    public void deleteSnapshot(String snapshotId) {
        if (snapshotId == null) return;
        BackupSnapshot removed = snapshots.remove(snapshotId);
        // Deleting an unknown or already deleted ID leaves the counter and the log untouched.
        if (removed != null) {
            counter.decrementAndGet();
            log.info("Snapshot deleted: {}", snapshotId);
        }
    }

    public List<BackupSnapshot> getSnapshots(String backupId) {
        if (backupId == null) return List.of();
        // Linear scan over all snapshots; the result follows the map's order, not creation time.
        return snapshots.values().stream().filter(s -> s.backupId().equals(backupId)).toList();
    }

    public List<BackupSnapshot> getSnapshotsByUser(String userId) {
        if (userId == null) return List.of();
        return snapshots.values().stream().filter(s -> s.userId().equals(userId)).toList();
    }

    public int snapshotCount() {
        return counter.get();
    }
}
