/*
 * Keeps per-user sync status, conflicts and history in concurrent maps. requestSync runs
 * synchronously: it stamps the time, stores a syncing status, appends a "full"/"success" log
 * entry, then stores a non-syncing status. Readers therefore normally see syncing false
 * afterwards. lastSyncTime is one value shared by every user.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SyncManager {
    private static final Logger log = LoggerFactory.getLogger(SyncManager.class);

    private final ConcurrentHashMap<String, SyncStatus> syncStatuses = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<SyncConflict>> conflicts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<SyncLog>> syncHistory = new ConcurrentHashMap<>();
    /**
     * Shared across users; holds the latest request time from any user.
     */
    private final AtomicLong lastSyncTime = new AtomicLong(0);

    public SyncStatus getSyncStatus(String userId) {
        // Unknown users get a fresh default: not syncing, lastSync 0, no pending counts. A null
        // userId throws NullPointerException.
        return syncStatuses.getOrDefault(userId, new SyncStatus(userId, false, 0, 0, 0));
    }

    public boolean requestSync(String userId) {
        if (userId == null) {
            return false;
        }
        // The stamp is written here and read back for both the status and the log entry.
        lastSyncTime.set(System.currentTimeMillis());
        // Interim status with syncing true, stored before the history entry is appended.
        SyncStatus status = new SyncStatus(userId, true, lastSyncTime.get(), 0, 0);
        syncStatuses.put(userId, status);
        String logId = UUID.randomUUID().toString();
        syncHistory.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(new SyncLog(logId, "full", "success", lastSyncTime.get()));
        // Replaces the interim status with syncing false, keeping the same lastSync.
        syncStatuses.put(userId, new SyncStatus(userId, false, lastSyncTime.get(), 0, 0));
        log.info("Sync requested for user: {}", userId);
        return true;
    }

    public List<SyncConflict> getPendingConflicts(String userId) {
        // An unknown user gets an immutable empty list.
        return conflicts.getOrDefault(userId, List.of());
    }

    public boolean resolveConflict(String conflictId, String resolution) {
        // Returns true for any non-null pair without looking at stored conflicts.
        if (conflictId == null || resolution == null) {
            return false;
        }
        log.info("Conflict resolved: {} with {}", conflictId, resolution);
        return true;
    }

    public List<SyncLog> getSyncHistory(String userId) {
        // The stored list, in request order, or an empty list.
        return syncHistory.getOrDefault(userId, List.of());
    }
}
