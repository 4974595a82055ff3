/*
 * Tracks rollbacks through their lifecycle in a thread-safe list. rollback creates a pending entry
 * with a random UUID id. commitRollback replaces an entry with a committed copy and counts it in
 * RepairDiagnostics. cancelRollback removes an entry. Records are immutable, so a status change
 * means removing the old entry and adding a new one, which moves a committed entry to the end of
 * the list.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RollbackCoordinator {
    private static final Logger log = LoggerFactory.getLogger(RollbackCoordinator.class);
    private final CopyOnWriteArrayList<CoordinatedRollback> rollbacks = new CopyOnWriteArrayList<>();
    private final RepairDiagnostics repairDiagnostics;

    public RollbackCoordinator(RepairDiagnostics repairDiagnostics) {
        this.repairDiagnostics = repairDiagnostics;
    }

    public CoordinatedRollback rollback(String component, String snapshotId) {
        if (component == null || snapshotId == null)
            return new CoordinatedRollback("", "", "", "failed", System.currentTimeMillis());
        String id = UUID.randomUUID().toString();
        CoordinatedRollback rollback = new CoordinatedRollback(id, component, snapshotId, "pending", System.currentTimeMillis());
        rollbacks.add(rollback);
        log.info("Rollback initiated: {} for component {}", id, component);
        return rollback;
    }

    /**
     * True for any non-null component; no check is made that a snapshot exists.
     */
    public boolean canRollback(String component) { return component != null; }
    public List<CoordinatedRollback> getAvailableRollbacks() { return List.copyOf(rollbacks); }

    public void commitRollback(String rollbackId) {
        // An id not in the list, including null, matches nothing, so the call does nothing and
        // nothing is counted.
        rollbacks.stream().filter(r -> r.id().equals(rollbackId)).findFirst().ifPresent(r -> {
            rollbacks.remove(r);
            // The original createdAt is kept, so the committed copy still shows when the rollback
            // was first requested.
            rollbacks.add(new CoordinatedRollback(r.id(), r.component(), r.snapshotId(), "committed", r.createdAt()));
            repairDiagnostics.recordRollback();
            log.info("Rollback committed: {}", rollbackId);
        });
    }

    public void cancelRollback(String rollbackId) {
        rollbacks.stream().filter(r -> r.id().equals(rollbackId)).findFirst().ifPresent(r -> {
            rollbacks.remove(r);
            log.info("Rollback cancelled: {}", rollbackId);
        });
    }
}
