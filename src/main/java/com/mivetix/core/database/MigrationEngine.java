/*
 * Keeps registered migration scripts keyed by version, an ordered history of successful
 * applications, and the current version, which starts at 0.0.0. applyMigration needs a prior
 * createMigration for the same version. It sets the current version and appends to the history
 * without running the script text. rollbackMigration removes a version from the history and falls
 * back to the last remaining entry. getPendingMigrations compares the registered versions against
 * that history.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages database migrations.
 */
public class MigrationEngine {
    private static final Logger log = LoggerFactory.getLogger(MigrationEngine.class);

    private final ConcurrentHashMap<String, MigrationScript> migrations;
    /**
     * Ordered by application time; the last element becomes the current version after a rollback.
     */
    private final List<MigrationResult> applied;
    private final AtomicReference<String> currentVersion;

    public MigrationEngine() {
        this.migrations = new ConcurrentHashMap<>();
        this.applied = new CopyOnWriteArrayList<>();
        this.currentVersion = new AtomicReference<>("0.0.0");
    }

    /**
     * Create a new migration.
     */
    public void createMigration(String version, String description, String script) {
        if (version == null || description == null || script == null) {
            return;
        }

        // Re-creating an existing version replaces its script and description.
        migrations.put(version, new MigrationScript(version, description, script));
        log.info("Created migration {}: {}", version, description);
    }

    /**
     * Apply a migration.
     */
    public MigrationResult applyMigration(String version) {
        if (version == null) {
            // Failure result with an empty description and zero duration.
            return new MigrationResult(false, version, "", 0);
        }

        MigrationScript script = migrations.get(version);
        if (script == null) {
            return new MigrationResult(false, version, "migration not found", 0);
        }

        long start = Instant.now().toEpochMilli();
        currentVersion.set(version);
        // Measures only the version update, so it is usually 0 ms.
        long duration = Instant.now().toEpochMilli() - start;

        MigrationResult result = new MigrationResult(true, version, script.description, duration);
        // Applying the same version twice records it twice, and from then on it no longer counts
        // as pending.
        applied.add(result);
        log.info("Applied migration {}", version);

        return result;
    }

    /**
     * Roll back an applied migration.
     */
    public boolean rollbackMigration(String version) {
        if (version == null) {
            return false;
        }

        // Removes every history entry with this version, not just the latest.
        boolean removed = applied.removeIf(r -> r.version().equals(version));
        if (removed) {
            // Find previous version
            String prev = applied.isEmpty() ? "0.0.0" : applied.get(applied.size() - 1).version();
            currentVersion.set(prev);
            log.info("Rolled back migration {}", version);
        }

        return removed;
    }

    /**
     * Get pending migrations.
     */
    public List<String> getPendingMigrations() {
        List<String> pending = new ArrayList<>();
        // Order follows the map's iteration order, not version order.
        for (String key : migrations.keySet()) {
            if (applied.stream().noneMatch(r -> r.version().equals(key))) {
                pending.add(key);
            }
        }
        return List.copyOf(pending);
    }

    /**
     * Get applied migrations.
     */
    public List<MigrationResult> getAppliedMigrations() {
        return List.copyOf(applied);
    }

    /**
     * Get current version.
     */
    public String getCurrentVersion() {
        return currentVersion.get();
    }

    /**
     * Check that a migration exists for the version.
     */
    public boolean validateMigration(String version) {
        if (version == null) {
            return false;
        }

        return migrations.containsKey(version);
    }

    private record MigrationScript(String version, String description, String script) {}
}
