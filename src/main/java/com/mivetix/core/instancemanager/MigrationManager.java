/*
 * Builds version-migration plans for instances and tracks them in two maps: a full history per
 * instance and the latest plan. rollbackMigration acts only on the latest plan and removes it,
 * while the history keeps every plan ever created. migrateLoader uses neither map.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MigrationManager {
    private static final Logger log = LoggerFactory.getLogger(MigrationManager.class);

    /**
     * Append-only for each instance; plans stay in creation order even after a rollback.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<MigrationPlan>> migrationHistory = new ConcurrentHashMap<>();
    /**
     * Holds at most one plan per instance, and each new migration replaces it.
     */
    private final ConcurrentHashMap<String, MigrationPlan> lastMigration = new ConcurrentHashMap<>();

    public MigrationPlan migrateVersion(String instanceId, String targetVersion) {
        if (instanceId == null || targetVersion == null) {
            // A null argument yields a plan with no steps and no rollback, and that plan is
            // neither stored nor logged.
            return new MigrationPlan(instanceId, null, targetVersion, List.of(), false);
        }
        List<String> steps = new ArrayList<>();
        steps.add("Backup current version");
        steps.add("Download version " + targetVersion);
        steps.add("Update libraries");
        steps.add("Update assets");
        steps.add("Verify installation");

        // The source version is always the literal "current", and the step list is an immutable
        // copy.
        MigrationPlan plan = new MigrationPlan(instanceId, "current", targetVersion, List.copyOf(steps), true);
        migrationHistory.computeIfAbsent(instanceId, k -> new CopyOnWriteArrayList<>()).add(plan);
        lastMigration.put(instanceId, plan);
        log.info("Migration plan created for {} -> {}", instanceId, targetVersion);
        return plan;
    }

    public boolean migrateLoader(String instanceId, String targetLoader) {
        if (instanceId == null || targetLoader == null) return false;
        log.info("Migrating loader for {} to {}", instanceId, targetLoader);
        return true;
    }

    public boolean rollbackMigration(String instanceId) {
        if (instanceId == null) return false;
        MigrationPlan plan = lastMigration.get(instanceId);
        // Needs a latest plan that allows rollback. After a successful rollback that entry is
        // gone, so a second call returns false until a new migration is planned.
        if (plan != null && plan.rollbackAvailable()) {
            log.info("Rolling back migration for {}", instanceId);
            lastMigration.remove(instanceId);
            return true;
        }
        return false;
    }

    public List<MigrationPlan> getMigrationHistory(String instanceId) {
        if (instanceId == null) return List.of();
        CopyOnWriteArrayList<MigrationPlan> history = migrationHistory.get(instanceId);
        // Returns an immutable copy, or an empty list for an unknown id.
        return history != null ? List.copyOf(history) : List.of();
    }
}
