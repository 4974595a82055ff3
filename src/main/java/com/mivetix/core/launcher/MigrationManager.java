/*
 * Tracks the launcher's current version string and appends a MigrationLog for every migration or
 * rollback whose arguments pass the null check.
 */
package com.mivetix.core.launcher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class MigrationManager {

    private static final Logger log = LoggerFactory.getLogger(MigrationManager.class);

    private final CopyOnWriteArrayList<MigrationLog> history = new CopyOnWriteArrayList<>();
    private final AtomicReference<String> version = new AtomicReference<>("1.0.0");

    public boolean migrate(String fromVersion, String toVersion) {
        if (fromVersion == null || toVersion == null) return false;
        // A migration succeeds only when the two versions differ; an equal pair is still logged
        // with success false and leaves the version unchanged. fromVersion is not compared with
        // the current version.
        var success = !fromVersion.equals(toVersion);
        history.add(new MigrationLog(fromVersion, toVersion, System.currentTimeMillis(), success));
        if (success) {
            version.set(toVersion);
            log.info("Migration: {} -> {}", fromVersion, toVersion);
        }
        return success;
    }

    public String getVersion() {
        return version.get();
    }

    public List<MigrationLog> getHistory() {
        return List.copyOf(history);
    }

    /**
     * Any non-null target is accepted and logged as a successful entry from the current version,
     * so at 2.0 a call to rollback("1.0") records 2.0 -> 1.0.
     */
    public boolean rollback(String version) {
        if (version == null) return false;
        String previous = this.version.get();
        this.version.set(version);
        history.add(new MigrationLog(previous, version, System.currentTimeMillis(), true));
        log.info("Rollback: {} -> {}", previous, version);
        return true;
    }
}
