package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Client for cloud synchronization operations.
 */
public class CloudSyncClient {

    private static final Logger log = LoggerFactory.getLogger(CloudSyncClient.class);

    public record SyncResponse(boolean success, String message, int conflictCount) {}
    public record SyncConflict(String id, String dataType, String localValue, String remoteValue) {}

    private final Map<String, Map<String, Map<String, String>>> remoteStore = new ConcurrentHashMap<>();
    private final Map<String, List<SyncConflict>> conflicts = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> lastSyncMap = new ConcurrentHashMap<>();
    private final AtomicBoolean online = new AtomicBoolean(true);

    /**
     * Synchronizes data to the cloud.
     * @param userId the user ID
     * @param dataType the data type name
     * @param data the data to sync
     * @return the sync response
     */
    public SyncResponse sync(String userId, String dataType, Map<String, String> data) {
        if (userId == null || dataType == null) {
            log.warn("sync called with null arguments");
            return new SyncResponse(false, "Invalid arguments", 0);
        }
        if (data == null) {
            data = Collections.emptyMap();
        }
        remoteStore.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(dataType, new ConcurrentHashMap<>(data));
        lastSyncMap.computeIfAbsent(userId, k -> new AtomicLong(0)).set(System.currentTimeMillis());
        int conflictCount = 0;
        List<SyncConflict> userConflicts = conflicts.get(userId);
        if (userConflicts != null) {
            conflictCount = userConflicts.size();
        }
        log.info("Synced data for user {} type {} with {} conflicts", userId, dataType, conflictCount);
        return new SyncResponse(true, "Sync completed", conflictCount);
    }

    /**
     * Gets data from the cloud.
     * @param userId the user ID
     * @param dataType the data type name
     * @return the remote data snapshot
     */
    public Map<String, String> getRemote(String userId, String dataType) {
        if (userId == null || dataType == null) {
            log.warn("getRemote called with null arguments");
            return Collections.emptyMap();
        }
        Map<String, Map<String, String>> userStore = remoteStore.get(userId);
        if (userStore == null) {
            return Collections.emptyMap();
        }
        Map<String, String> data = userStore.get(dataType);
        return data != null ? new ConcurrentHashMap<>(data) : Collections.emptyMap();
    }

    /**
     * Returns pending conflicts for a user.
     * @param userId the user ID
     * @return list of conflicts
     */
    public List<SyncConflict> getPendingConflicts(String userId) {
        if (userId == null) {
            log.warn("getPendingConflicts called with null userId");
            return new ArrayList<>();
        }
        return new ArrayList<>(conflicts.getOrDefault(userId, new CopyOnWriteArrayList<>()));
    }

    /**
     * Resolves a sync conflict.
     * @param conflictId the conflict ID
     * @param resolution the resolution strategy
     * @return true if resolved
     */
    public boolean resolveConflict(String conflictId, String resolution) {
        if (conflictId == null || resolution == null) {
            log.warn("resolveConflict called with null arguments");
            return false;
        }
        for (Map.Entry<String, List<SyncConflict>> entry : conflicts.entrySet()) {
            List<SyncConflict> list = entry.getValue();
            boolean removed = list.removeIf(c -> c.id().equals(conflictId));
            if (removed) {
                log.info("Conflict {} resolved with resolution: {}", conflictId, resolution);
                return true;
            }
        }
        log.warn("Conflict {} not found", conflictId);
        return false;
    }

    /**
     * Returns the timestamp of the last sync.
     * @param userId the user ID
     * @return the last sync timestamp in milliseconds, or -1 if never synced
     */
    public long getLastSync(String userId) {
        if (userId == null) {
            return -1;
        }
        AtomicLong ts = lastSyncMap.get(userId);
        return ts != null ? ts.get() : -1;
    }

    /**
     * Returns whether the client is marked online.
     * @return true if online
     */
    public boolean isOnline() {
        return online.get();
    }

    /**
     * Sets the online status of the client.
     * @param online the online status
     */
    public void setOnline(boolean online) {
        this.online.set(online);
    }
}
