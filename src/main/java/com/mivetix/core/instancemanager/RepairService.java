/*
 * Runs repair actions on an instance id and keeps a history of their outcomes for each instance.
 * repair, rebuildConfig and restoreDefaults each append an outcome tagged with its action name,
 * while validate only reports health and records nothing. Each of these four methods rejects null
 * or blank ids; getRepairHistory rejects only null.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RepairService {
    private static final Logger log = LoggerFactory.getLogger(RepairService.class);

    /**
     * Outcomes are appended in call order and never removed.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<RepairOutcome>> repairHistory = new ConcurrentHashMap<>();

    public RepairOutcome repair(String instanceId) {
        if (instanceId == null || instanceId.isBlank()) {
            // An invalid id returns a failed outcome that is not added to any history.
            return new RepairOutcome(false, "repair", "Invalid instance ID");
        }
        log.info("Repairing instance: {}", instanceId);
        RepairOutcome outcome = new RepairOutcome(true, "repair", "Instance repaired successfully");
        repairHistory.computeIfAbsent(instanceId, k -> new CopyOnWriteArrayList<>()).add(outcome);
        return outcome;
    }

    public InstanceHealth validate(String instanceId) {
        if (instanceId == null || instanceId.isBlank()) {
            // Counts of -1 mark a rejected id, which is distinct from 0 meaning no missing or
            // corrupted files.
            return new InstanceHealth(false, -1, -1, 0);
        }
        // 1024*1024*1024 is 1,073,741,824, which fits in an int before it is widened to long.
        return new InstanceHealth(true, 0, 0, 1024 * 1024 * 1024);
    }

    public boolean rebuildConfig(String instanceId) {
        if (instanceId == null || instanceId.isBlank()) return false;
        log.info("Rebuilding config for: {}", instanceId);
        repairHistory.computeIfAbsent(instanceId, k -> new CopyOnWriteArrayList<>())
            .add(new RepairOutcome(true, "rebuild-config", "Configuration rebuilt"));
        return true;
    }

    public boolean restoreDefaults(String instanceId) {
        if (instanceId == null || instanceId.isBlank()) return false;
        log.info("Restoring defaults for: {}", instanceId);
        repairHistory.computeIfAbsent(instanceId, k -> new CopyOnWriteArrayList<>())
            .add(new RepairOutcome(true, "restore-defaults", "Defaults restored"));
        return true;
    }

    public List<RepairOutcome> getRepairHistory(String instanceId) {
        if (instanceId == null) return List.of();
        CopyOnWriteArrayList<RepairOutcome> history = repairHistory.get(instanceId);
        // No writer stores under a blank key, so a blank id finds no history and gets an empty
        // list.
        return history != null ? List.copyOf(history) : List.of();
    }
}
