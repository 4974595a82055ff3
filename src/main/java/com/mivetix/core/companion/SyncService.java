/*
 * Records the time of each user's latest sync or conflict resolution and returns a SyncResult for
 * each call, numbered from one shared counter.
 */
package com.mivetix.core.companion;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SyncService {
    private final ConcurrentHashMap<String, Long> lastSyncByUser;
    private final AtomicLong counter;

    public SyncService() {
        this.lastSyncByUser = new ConcurrentHashMap<>();
        this.counter = new AtomicLong(1);
    }

    public SyncResult syncData(String userId) {
        // The counter is shared with resolveConflicts, so ids interleave, e.g. sync_1, resolve_2,
        // sync_3.
        String syncId = "sync_" + counter.getAndIncrement();
        long now = System.currentTimeMillis();
        SyncResult result = new SyncResult(syncId, true, now, 0, 0, List.of());
        lastSyncByUser.put(userId, now);
        return result;
    }

    public long getLastSync(String userId) {
        // 0 means the user has never synced through this service.
        return lastSyncByUser.getOrDefault(userId, 0L);
    }

    public List<SyncResult> getPendingChanges(String userId) {
        return List.of();
    }

    public SyncResult resolveConflicts(String userId, List<String> resolutions) {
        String syncId = "resolve_" + counter.getAndIncrement();
        long now = System.currentTimeMillis();
        // conflictsResolved is the number of resolutions passed in.
        SyncResult result = new SyncResult(syncId, true, now, 0, resolutions.size(), List.of());
        lastSyncByUser.put(userId, now);
        return result;
    }
}
