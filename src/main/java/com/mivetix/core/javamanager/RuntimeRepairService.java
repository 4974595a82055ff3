/*
 * Records repair and reinstall actions per runtime id and answers installation checks. repair and
 * reinstall each append a result to a per-id history, which getRepairHistory returns as a copy.
 * validateInstallation only checks the id and keeps no state.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RuntimeRepairService {
    private static final Logger log = LoggerFactory.getLogger(RuntimeRepairService.class);

    /**
     * Holds one list per runtime id. CopyOnWriteArrayList lets concurrent appends and reads go
     * ahead without locking the list.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<RepairResult>> repairHistory = new ConcurrentHashMap<>();

    public RepairResult repair(String runtimeId) {
        if (runtimeId == null || runtimeId.isBlank()) {
            // A null or blank id yields a failed result with an empty id, and that result is not
            // added to the history.
            return new RepairResult(false, "", "repair", "Invalid runtime ID");
        }
        log.info("Repairing runtime: {}", runtimeId);
        var result = new RepairResult(true, runtimeId, "repair", "Runtime repaired successfully");
        // computeIfAbsent creates the list atomically, so two first repairs on the same id share
        // one list.
        repairHistory.computeIfAbsent(runtimeId, k -> new CopyOnWriteArrayList<>()).add(result);
        return result;
    }

    public boolean reinstall(String runtimeId) {
        if (runtimeId == null || runtimeId.isBlank()) return false;
        log.info("Reinstalling runtime: {}", runtimeId);
        var result = new RepairResult(true, runtimeId, "reinstall", "Runtime reinstalled successfully");
        repairHistory.computeIfAbsent(runtimeId, k -> new CopyOnWriteArrayList<>()).add(result);
        return true;
    }

    public InstallationStatus validateInstallation(String runtimeId) {
        if (runtimeId == null || runtimeId.isBlank()) {
            // A null or blank id reports failure with the single issue "invalid_id" and zero. Any
            // other id returns a fixed passing status.
            return new InstallationStatus(false, List.of("invalid_id"), 0L);
        }
        log.info("Validating installation: {}", runtimeId);
        return new InstallationStatus(true, List.of(), 256000000L);
    }

    public List<RepairResult> getRepairHistory(String runtimeId) {
        if (runtimeId == null) return List.of();
        var history = repairHistory.get(runtimeId);
        // Returns a copy, so later repairs are not reflected in a list already handed out.
        return history != null ? List.copyOf(history) : List.of();
    }
}
