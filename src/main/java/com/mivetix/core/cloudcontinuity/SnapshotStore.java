/*
 * Holds continuity snapshots in memory keyed by snapshot id, with a running count and a byte total
 * that store and delete update. Per-user queries scan every snapshot and filter by user id, so
 * their cost grows with the whole store. deleteOlderThan first selects expired ids and then
 * removes each one through delete, which keeps the count and size totals in step.
 */
package com.mivetix.core.cloudcontinuity;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class SnapshotStore {
    private static final Logger log = LoggerFactory.getLogger(SnapshotStore.class);

    private final Map<String, ContinuitySnapshot> snapshots = new ConcurrentHashMap<>();
    private final AtomicInteger snapshotCount = new AtomicInteger();
    private final AtomicLong totalSize = new AtomicLong();

    public boolean store(ContinuitySnapshot snapshot) {
        if (snapshot == null) {
            log.warn("Attempted to store null snapshot");
            return false;
        }
        // state() must be non-null, because its length feeds the size total.
        snapshots.put(snapshot.id(), snapshot);
        snapshotCount.incrementAndGet();
        totalSize.addAndGet(snapshot.state().length);
        log.info("Stored snapshot {} for user {}", snapshot.id(), snapshot.userId());
        return true;
    }

    public ContinuitySnapshot get(String snapshotId) {
        if (snapshotId == null) {
            return null;
        }
        return snapshots.get(snapshotId);
    }

    public ContinuitySnapshot getLatest(String userId) {
        if (userId == null) {
            return null;
        }
        // The greatest createdAt wins; on equal timestamps, which snapshot is returned is
        // unspecified. Stored snapshots need a non-null userId, or the equals call throws.
        return snapshots.values().stream()
                .filter(s -> s.userId().equals(userId))
                .max((a, b) -> Long.compare(a.createdAt(), b.createdAt()))
                .orElse(null);
    }

    public boolean delete(String snapshotId) {
        if (snapshotId == null) {
            return false;
        }
        ContinuitySnapshot removed = snapshots.remove(snapshotId);
        if (removed != null) {
            snapshotCount.decrementAndGet();
            // Subtracts the removed snapshot's own length, undoing what store added.
            totalSize.addAndGet(-removed.state().length);
            log.info("Deleted snapshot: {}", snapshotId);
            return true;
        }
        return false;
    }

    public List<ContinuitySnapshot> listSnapshots(String userId) {
        if (userId == null) {
            return List.of();
        }
        // Newest first: the comparator swaps a and b so createdAt sorts in descending order.
        return snapshots.values().stream()
                .filter(s -> s.userId().equals(userId))
                .sorted((a, b) -> Long.compare(b.createdAt(), a.createdAt()))
                .collect(Collectors.toUnmodifiableList());
    }

    public int deleteOlderThan(long ageMs) {
        // Example: now=10000 and ageMs=3000 give cutoff 7000, so snapshots created before 7000 are
        // removed. A negative ageMs puts the cutoff in the future and selects every snapshot.
        long cutoff = System.currentTimeMillis() - ageMs;
        List<String> toRemove = snapshots.values().stream()
                .filter(s -> s.createdAt() < cutoff)
                .map(ContinuitySnapshot::id)
                .toList();
        for (String id : toRemove) {
            delete(id);
        }
        log.info("Deleted {} snapshots older than {}ms", toRemove.size(), ageMs);
        // Returns how many ids were selected; this can exceed actual removals if another caller
        // deleted some first.
        return toRemove.size();
    }

    public int snapshotCount() {
        return snapshotCount.get();
    }

    public long totalSizeBytes() {
        return totalSize.get();
    }
}
