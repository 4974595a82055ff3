/*
 * Tracks sync state for a UI: a status string, a last-sync time, a pending-change count, conflicts
 * stored under generated ids, and an event log. recordChange and addConflict raise the counters,
 * resolveConflict lowers the conflict count only when the id exists but raises pending changes
 * either way, and requestSync sets status to "syncing" and stamps lastSync. getSyncStatus copies
 * the current values into a record, and the other getters return immutable copies. Each field is
 * updated on its own rather than as one step with the others.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CloudSyncStatusUI {
    private static final Logger log = LoggerFactory.getLogger(CloudSyncStatusUI.class);

    public record UISyncStatus(String status, long lastSync, int pendingChanges, int conflicts) {}
    public record UIChange(String dataType, String change, long timestamp) {}
    public record UIConflict(String id, String dataType, String localValue, String remoteValue) {}
    public record UISyncEvent(String eventType, String message, long timestamp) {}

    /**
     * Starts at construction time, so getSyncStatus reports that moment until requestSync is first
     * called.
     */
    private final AtomicLong lastSync = new AtomicLong(System.currentTimeMillis());
    private final AtomicInteger pendingChanges = new AtomicInteger(0);
    private final AtomicInteger conflicts = new AtomicInteger(0);
    /**
     * Only grows and is used just to build ids, while conflicts falls on resolution; after
     * conflict_0 and conflict_1 are added and conflict_0 resolved, the next id is still
     * conflict_2.
     */
    private final AtomicInteger conflictCounter = new AtomicInteger(0);
    private final CopyOnWriteArrayList<UIChange> changes = new CopyOnWriteArrayList<>();
    private final Map<String, UIConflict> conflictMap = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<UISyncEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Starts as "idle"; requestSync is the only method here that assigns it.
     */
    private volatile String status = "idle";

    public void recordChange(String dataType, String change) {
        changes.add(new UIChange(dataType, change, System.currentTimeMillis()));
        // The count rises with each recorded change, and every UIChange stays in the list; neither
        // is reduced anywhere in this class.
        pendingChanges.incrementAndGet();
    }

    public void addConflict(String dataType, String localValue, String remoteValue) {
        String id = "conflict_" + conflictCounter.getAndIncrement();
        conflictMap.put(id, new UIConflict(id, dataType, localValue, remoteValue));
        conflicts.incrementAndGet();
    }

    public UISyncStatus getSyncStatus() {
        return new UISyncStatus(status, lastSync.get(), pendingChanges.get(), conflicts.get());
    }

    public List<UIChange> getLatestChanges() {
        // Keeps the last ten changes in insertion order: with 25 changes the sublist spans indices
        // 15 to 25, and with 3 it spans 0 to 3.
        int count = Math.min(changes.size(), 10);
        return List.copyOf(changes.subList(Math.max(0, changes.size() - count), changes.size()));
    }

    public List<UIConflict> getConflicts() {
        return List.copyOf(conflictMap.values());
    }

    public void resolveConflict(String conflictId, String resolution) {
        if (conflictId == null || resolution == null) { log.warn("Attempted to resolve conflict with null arguments"); return; }
        // An unknown id leaves the conflict count unchanged, yet the pending change and the event
        // below are still recorded.
        if (conflictMap.remove(conflictId) != null) {
            conflicts.decrementAndGet();
        }
        pendingChanges.incrementAndGet();
        events.add(new UISyncEvent("conflict_resolved", "Conflict "+conflictId+" resolved: "+resolution, System.currentTimeMillis()));
        log.info("Resolved conflict {} with resolution: {}", conflictId, resolution);
    }

    public void requestSync() {
        status = "syncing";
        lastSync.set(System.currentTimeMillis());
        events.add(new UISyncEvent("sync_requested", "Synchronization requested", System.currentTimeMillis()));
        log.info("Sync requested");
    }

    public List<UISyncEvent> getHistory() {
        return List.copyOf(events);
    }
}
