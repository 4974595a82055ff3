/*
 * Holds sync conflicts in memory under random UUID ids until they are resolved. addConflict stores
 * one and raises a counter. detectConflicts and pendingConflicts only filter what is already
 * stored. resolve and resolveAll remove entries and lower the counter, so conflictCount tracks
 * entries added minus entries removed.
 */
package com.mivetix.core.cloudsync;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class ConflictResolver {
    public record SyncConflict(String id, String userId, String dataType,
                               String localValue, String remoteValue, long detectedAt) {}

    private final ConcurrentMap<String, SyncConflict> conflicts = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    /**
     * Compares no values; it returns the stored conflicts whose user and data type both match, in
     * no set order.
     */
    public List<SyncConflict> detectConflicts(String userId, String dataType) {
        return conflicts.values().stream()
                .filter(c -> c.userId().equals(userId) && c.dataType().equals(dataType))
                .collect(Collectors.toList());
    }

    public boolean resolve(String conflictId, String strategy) {
        SyncConflict conflict = conflicts.get(conflictId);
        // An unknown or already removed id returns false and leaves the counter unchanged.
        if (conflict == null) return false;
        conflicts.remove(conflictId);
        count.decrementAndGet();
        return true;
    }

    public int resolveAll(String userId, String strategy) {
        // Ids are collected first and removed afterwards, so the stream never walks a map it is
        // changing; the return value is the number collected.
        List<String> toResolve = conflicts.values().stream()
                .filter(c -> c.userId().equals(userId))
                .map(SyncConflict::id)
                .collect(Collectors.toList());
        for (String id : toResolve) {
            conflicts.remove(id);
            count.decrementAndGet();
        }
        return toResolve.size();
    }

    public SyncConflict getConflict(String conflictId) {
        return conflicts.get(conflictId);
    }

    public List<SyncConflict> pendingConflicts(String userId) {
        return conflicts.values().stream()
                .filter(c -> c.userId().equals(userId))
                .collect(Collectors.toList());
    }

    public int conflictCount() {
        return count.get();
    }

    public SyncConflict addConflict(String userId, String dataType, String localValue, String remoteValue) {
        String id = UUID.randomUUID().toString();
        SyncConflict conflict = new SyncConflict(id, userId, dataType, localValue, remoteValue, System.currentTimeMillis());
        conflicts.put(id, conflict);
        count.incrementAndGet();
        return conflict;
    }
}
