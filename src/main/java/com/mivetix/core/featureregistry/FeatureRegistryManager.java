/*
 * Facade that wires a feature store, a dependency graph, a version engine and diagnostics
 * counters, creating all four itself. Registration and dependency changes made here update the
 * counters as well, and an accepted dependency is written back into the feature's record as its
 * sorted dependency id list. The getters return the same live components, so calls made straight
 * on them skip that bookkeeping. The graph does not check that ids are registered features.
 */
package com.mivetix.core.featureregistry;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class FeatureRegistryManager {
    private final FeatureRegistry registry;
    private final DependencyResolver dependencyResolver;
    private final VersionCompatibilityEngine versionEngine;
    private final FeatureDiagnostics diagnostics;

    public FeatureRegistryManager() {
        this.registry = new FeatureRegistry();
        this.dependencyResolver = new DependencyResolver();
        this.versionEngine = new VersionCompatibilityEngine();
        this.diagnostics = new FeatureDiagnostics();
    }

    public FeatureRecord registerFeature(String name, String category, String owner) {
        FeatureRecord record = registry.register(name, category, owner);
        diagnostics.recordFeatureRegistered();
        return record;
    }

    public FeatureRecord getFeature(String featureId) {
        return registry.get(featureId);
    }

    /**
     * Rewrites only the status, reusing the stored name, category and owner; returns false for an
     * unknown id.
     */
    public boolean updateFeatureStatus(String featureId, String status) {
        FeatureRecord existing = registry.get(featureId);
        if (existing == null) {
            return false;
        }
        registry.update(featureId, existing.name(), existing.category(), status, existing.owner());
        diagnostics.recordStatusChange();
        return true;
    }

    /**
     * The counter and record change happen only when the graph accepts the edge. The record
     * receives the whole sorted dependency list from the graph, not just the new id, and is left
     * alone when featureId is not registered.
     */
    public boolean addDependency(String featureId, String dependsOnId) {
        boolean added = dependencyResolver.addDependency(featureId, dependsOnId);
        if (added) {
            diagnostics.recordDependencyAdded();
            FeatureRecord existing = registry.get(featureId);
            if (existing != null) {
                registry.store(new FeatureRecord(featureId, existing.name(), existing.category(),
                        existing.status(), existing.owner(), existing.createdAt(),
                        dependencyResolver.getDependencies(featureId), existing.flags()));
            }
        }
        return added;
    }

    /**
     * Turns the graph's sorted ids into records, dropping ids with no registered feature, so the
     * list may be shorter than the graph's.
     */
    public List<FeatureRecord> getDependencies(String featureId) {
        List<String> depIds = dependencyResolver.getDependencies(featureId);
        return depIds.stream()
                .map(id -> registry.get(id))
                .filter(r -> r != null)
                .collect(Collectors.toList());
    }

    public List<FeatureRecord> searchFeatures(String query) {
        return registry.search(query);
    }

    public List<FeatureRecord> getFeaturesByStatus(String status) {
        return registry.listByStatus(status);
    }

    /**
     * Copies the flags into a new map before adding the key, so the replaced record's map is never
     * changed; an existing key is overwritten.
     */
    public boolean setFeatureFlag(String featureId, String flagKey, boolean enabled) {
        FeatureRecord existing = registry.get(featureId);
        if (existing == null) {
            return false;
        }
        HashMap<String, Boolean> newFlags = new HashMap<>(existing.flags());
        newFlags.put(flagKey, enabled);
        FeatureRecord updated = new FeatureRecord(featureId, existing.name(), existing.category(),
                existing.status(), existing.owner(), existing.createdAt(),
                existing.dependencyIds(), newFlags);
        registry.store(updated);
        return true;
    }

    public FeatureRegistry getRegistry() {
        return registry;
    }

    public DependencyResolver getDependencyResolver() {
        return dependencyResolver;
    }

    public VersionCompatibilityEngine getVersionEngine() {
        return versionEngine;
    }

    public FeatureDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
