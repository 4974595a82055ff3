/*
 * Drives the lifecycle of BackupRecord metadata held in a BackupStore. It creates records, moves
 * them between states and prunes expired ones. Records are immutable, so each state change builds
 * a copy with withState and writes it back under the same id, replacing the old entry. Operations
 * on an unknown id do nothing and report nothing.
 */
package com.mivetix.core.backup;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

public class BackupManager {

    private static final Logger log = LoggerFactory.getLogger(BackupManager.class);

    private final BackupStore store;

    public BackupManager(BackupStore store) {
        this.store = store;
    }

    public BackupRecord createBackup(String name, boolean encrypted, boolean incremental, long sizeBytes, int retentionDays) {
        // Expiry is creation time plus retentionDays × 86400 seconds, so 7 days gives 604800
        // seconds. The two Instant.now() calls are separate, so expires can differ from created
        // plus retention by the time between them.
        BackupRecord record = new BackupRecord(UUID.randomUUID().toString(), name, BackupState.CREATED,
                Instant.now(), sizeBytes, encrypted, incremental, Instant.now().plusSeconds(retentionDays * 86400L));
        store.add(record);
        log.info("Backup created: {} ({} bytes)", name, sizeBytes);
        return record;
    }

    /**
     * The store only holds records, so this writes a VERIFIED copy and does not examine any backup
     * data.
     */
    public void verifyBackup(String backupId) {
        store.get(backupId).ifPresent(r -> {
            store.add(r.withState(BackupState.VERIFIED));
            log.info("Backup verified: {}", r.name());
        });
    }

    public void restoreBackup(String backupId) {
        store.get(backupId).ifPresent(r -> {
            store.add(r.withState(BackupState.RESTORED));
            log.info("Backup restored: {}", r.name());
        });
    }

    public void markFailed(String backupId) {
        store.get(backupId).ifPresent(r -> {
            store.add(r.withState(BackupState.FAILED));
            log.warn("Backup failed: {}", r.name());
        });
    }

    /**
     * Collects the expired records before removing any of them. A record whose expiry instant
     * equals the current instant is not yet expired, because isExpired uses a strict isAfter.
     */
    public void pruneExpired() {
        List<BackupRecord> expired = store.getAll().stream()
                .filter(BackupRecord::isExpired)
                .toList();

        expired.forEach(b -> {
            store.remove(b.backupId());
            log.info("Expired backup pruned: {}", b.name());
        });
    }
}
