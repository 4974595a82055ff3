/*
 * Keeps in-memory snapshots grouped by component name, each group in a thread-safe list, plus a
 * running count. createSnapshot appends a new snapshot tagged with a UUID and bumps the count.
 * restoreSnapshot and deleteSnapshot search every component's list by id, and getSnapshots returns
 * an immutable copy for one component.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SnapshotManager {
    private static final Logger log = LoggerFactory.getLogger(SnapshotManager.class);

    private final ConcurrentHashMap<String, CopyOnWriteArrayList<RepairSnapshot>> snapshots =
            new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger(0);

    public RepairSnapshot createSnapshot(String component) {
        // A null component returns null, and nothing is stored or counted.
        if (component == null) return null;
        String id = UUID.randomUUID().toString();
        // Every snapshot gets 512 * 1024 = 524288 as its fourth value.
        RepairSnapshot snapshot = new RepairSnapshot(id, component,
                System.currentTimeMillis(), 512 * 1024);
        // computeIfAbsent creates a component's list once, so concurrent first snapshots for that
        // component share it.
        snapshots.computeIfAbsent(component, k -> new CopyOnWriteArrayList<>()).add(snapshot);
        count.incrementAndGet();
        log.info("Snapshot created: {} for {}", id, component);
        return snapshot;
    }

    /**
     * Scans all components in turn and returns true at the first id match; logging is its only
     * other effect. A null id matches nothing and returns false.
     */
    public boolean restoreSnapshot(String snapshotId) {
        for (var entry : snapshots.entrySet()) {
            for (RepairSnapshot s : entry.getValue()) {
                if (s.id().equals(snapshotId)) {
                    log.info("Snapshot restored: {}", snapshotId);
                    return true;
                }
            }
        }
        log.warn("Snapshot not found: {}", snapshotId);
        return false;
    }

    public java.util.List<RepairSnapshot> getSnapshots(String component) {
        // ConcurrentHashMap.get throws on a null key, so component must not be null.
        var compSnapshots = snapshots.get(component);
        return compSnapshots == null ? java.util.List.of()
                : java.util.List.copyOf(compSnapshots);
    }

    public void deleteSnapshot(String snapshotId) {
        boolean removed = false;
        for (var entry : snapshots.entrySet()) {
            var list = entry.getValue();
            if (list.removeIf(s -> s.id().equals(snapshotId))) {
                removed = true;
            }
        }
        // The count drops by one when any list removed a match, even if several lists did.
        if (removed) {
            count.decrementAndGet();
        }
        log.info("Snapshot deleted: {}", snapshotId);
    }

    public int snapshotCount() {
        return count.get();
    }
}
