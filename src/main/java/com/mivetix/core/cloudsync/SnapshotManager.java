/*
 * Stores snapshots in memory under random UUID ids and numbers them per user and data type.
 * createSnapshot asks latestSnapshot for the highest existing version of the pair and adds one, so
 * the first snapshot is version 1.
 */
package com.mivetix.core.cloudsync;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SnapshotManager {
    private final ConcurrentMap<String, Snapshot> snapshots = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    public Snapshot createSnapshot(String userId, String dataType, Map<String, String> data) {
        String id = UUID.randomUUID().toString();
        int version = 1;
        Snapshot existing = latestSnapshot(userId, dataType);
        // Example: with versions 1 and 2 stored, the new snapshot gets 3; had version 2 been
        // deleted first, it would get 2 again.
        if (existing != null) version = existing.version() + 1;
        Snapshot s = new Snapshot(id, userId, dataType,
                data == null ? Map.of() : Map.copyOf(data),
                System.currentTimeMillis(), version);
        snapshots.put(id, s);
        count.incrementAndGet();
        return s;
    }

    public Snapshot getSnapshot(String snapshotId) {
        return snapshots.get(snapshotId);
    }

    public List<Snapshot> getSnapshots(String userId, String dataType) {
        return snapshots.values().stream()
                .filter(s -> s.userId().equals(userId) && s.dataType().equals(dataType))
                .collect(Collectors.toList());
    }

    public void deleteSnapshot(String snapshotId) {
        if (snapshotId == null) return;
        Snapshot removed = snapshots.remove(snapshotId);
        if (removed != null) count.decrementAndGet();
    }

    public int snapshotCount() {
        return count.get();
    }

    public Snapshot latestSnapshot(String userId, String dataType) {
        return snapshots.values().stream()
                .filter(s -> s.userId().equals(userId) && s.dataType().equals(dataType))
                .max(Comparator.comparingInt(Snapshot::version)
                        .thenComparingLong(Snapshot::createdAt))
                .orElse(null);
    }
}
