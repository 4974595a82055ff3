package com.mivetix.core.dedicatedcloud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages tenant backups: creation, restore, and scheduling.
 */
public class BackupService {

    private static final Logger log = LoggerFactory.getLogger(BackupService.class);

    private final Map<String, DCSnapshot> snapshots;

    /**
     * Creates a backup service with an empty snapshot list.
     */
    public BackupService() {
        this.snapshots = new ConcurrentHashMap<>();
    }

    /**
     * Creates a new backup snapshot for the given tenant.
     *
     * @param tenantId the tenant identifier
     * @return the created snapshot
     */
    public DCSnapshot createBackup(String tenantId) {
        String id = UUID.randomUUID().toString();
        DCSnapshot snapshot = new DCSnapshot(id, tenantId, Instant.now(), 0L, "created");
        snapshots.put(id, snapshot);
        log.info("Backup created for tenant {}: {}", tenantId, id);
        return snapshot;
    }

    /**
     * Returns the backup snapshot for the given identifier.
     *
     * @param snapshotId the snapshot identifier
     * @return the snapshot, or {@code null} if not found
     */
    public DCSnapshot getBackup(String snapshotId) {
        return snapshots.get(snapshotId);
    }

    /**
     * Lists all backup snapshots for the given tenant.
     *
     * @param tenantId the tenant identifier
     * @return list of snapshots for the tenant
     */
    public List<DCSnapshot> listBackups(String tenantId) {
        return snapshots.values().stream()
                .filter(s -> s.tenantId().equals(tenantId))
                .toList();
    }

    /**
     * Restores a backup snapshot by ID.
     *
     * @param snapshotId the snapshot identifier
     * @return {@code true} if the restore was initiated
     */
    public boolean restoreBackup(String snapshotId) {
        DCSnapshot snapshot = snapshots.get(snapshotId);
        if (snapshot == null) {
            return false;
        }
        snapshots.put(snapshotId, new DCSnapshot(
                snapshot.snapshotId(), snapshot.tenantId(), snapshot.createdAt(),
                snapshot.sizeBytes(), "restored"));
        log.info("Backup restored: {}", snapshotId);
        return true;
    }

    /**
     * Deletes a backup snapshot by ID.
     *
     * @param snapshotId the snapshot identifier
     * @return {@code true} if deleted successfully
     */
    public boolean deleteBackup(String snapshotId) {
        DCSnapshot removed = snapshots.remove(snapshotId);
        if (removed != null) {
            log.info("Backup deleted: {}", snapshotId);
            return true;
        }
        return false;
    }

    /**
     * Logs a backup schedule request for the given tenant and returns a new schedule identifier.
     *
     * @param tenantId       the tenant identifier
     * @param cronExpression the cron schedule expression
     * @return the schedule identifier
     */
    public String scheduleBackup(String tenantId, String cronExpression) {
        String id = UUID.randomUUID().toString();
        log.info("Backup scheduled for tenant {}: {} ({})", tenantId, id, cronExpression);
        return id;
    }
}
