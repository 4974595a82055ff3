/*
 * Tracks a current version string, starting at "1.0.0", and an append-only history of version
 * changes. migrate changes the version when its two arguments differ, while rollback sets any
 * given version unconditionally.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class MigrationManager {

    private static final Logger log = LoggerFactory.getLogger(MigrationManager.class);
    private final CopyOnWriteArrayList<MigrationRecord> history = new CopyOnWriteArrayList<>();
    private final AtomicReference<String> currentVersion = new AtomicReference<>("1.0.0");

    public boolean migrate(String fromVersion, String toVersion) {
        if (fromVersion == null || toVersion == null) return false;
        // Success depends only on the two arguments differing: "1.0.0" to "1.1.0" succeeds, while
        // "2.0" to "2.0" fails.
        boolean success = !fromVersion.equals(toVersion);
        MigrationRecord record = new MigrationRecord(fromVersion, toVersion,
                System.currentTimeMillis(), success);
        // The record is appended whether or not the migration succeeded.
        history.add(record);
        if (success) {
            currentVersion.set(toVersion);
            log.info("Migration: {} -> {} successful", fromVersion, toVersion);
        } else {
            log.warn("Migration: {} -> {} failed (same version)", fromVersion, toVersion);
        }
        return success;
    }

    public String getCurrentVersion() {
        return currentVersion.get();
    }

    public List<MigrationRecord> getMigrationHistory() {
        return List.copyOf(history);
    }

    public boolean rollback(String version) {
        if (version == null) return false;
        String previous = currentVersion.get();
        currentVersion.set(version);
        // The from side is the version that was current before the call, and the record is always
        // marked successful.
        MigrationRecord record = new MigrationRecord(previous, version,
                System.currentTimeMillis(), true);
        history.add(record);
        log.info("Migration rolled back: {} -> {}", previous, version);
        return true;
    }
}
