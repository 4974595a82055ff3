/*
 * Records repair operations per version id and keeps an in-memory history of them for each id.
 * Each of the four repair methods rejects a null or blank id by returning false without recording
 * anything. Otherwise it logs, appends a RepairAction marked successful and stamped with the
 * current time, and returns true. getRepairHistory reads the same map and returns a snapshot of
 * it.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VersionRepairService {
    private static final Logger log = LoggerFactory.getLogger(VersionRepairService.class);
    /**
     * Keyed by version id; the map's atomic computeIfAbsent and the copy-on-write lists let
     * concurrent callers append actions without losing entries.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<RepairAction>> repairHistory = new ConcurrentHashMap<>();

    public boolean repair(String versionId) {
        if (versionId == null || versionId.isBlank()) return false;
        log.info("Repairing version: {}", versionId);
        recordAction(versionId, "full-repair", true);
        return true;
    }

    public boolean reinstallAssets(String versionId) {
        if (versionId == null || versionId.isBlank()) return false;
        log.info("Reinstalling assets for: {}", versionId);
        recordAction(versionId, "reinstall-assets", true);
        return true;
    }

    public boolean reinstallLibraries(String versionId) {
        if (versionId == null || versionId.isBlank()) return false;
        log.info("Reinstalling libraries for: {}", versionId);
        recordAction(versionId, "reinstall-libraries", true);
        return true;
    }

    public boolean resetMetadata(String versionId) {
        if (versionId == null || versionId.isBlank()) return false;
        log.info("Resetting metadata for: {}", versionId);
        recordAction(versionId, "reset-metadata", true);
        return true;
    }

    public List<RepairAction> getRepairHistory(String versionId) {
        if (versionId == null) return List.of();
        CopyOnWriteArrayList<RepairAction> history = repairHistory.get(versionId);
        // An unknown id gives an empty list; List.copyOf returns an unmodifiable copy, so later
        // recordAction calls do not change a list a caller already holds.
        return history != null ? List.copyOf(history) : List.of();
    }

    private void recordAction(String versionId, String action, boolean success) {
        // The first action for an id creates its list; later actions append to it in call order.
        repairHistory.computeIfAbsent(versionId, k -> new CopyOnWriteArrayList<>())
            .add(new RepairAction(versionId, action, success, System.currentTimeMillis()));
    }
}
