/*
 * Records which plugin ids each plugin depends on, plus a reverse index of dependents, and checks
 * those ids against the catalog. A dependency counts as satisfied when the catalog has an entry
 * with that id; versions are not compared. Results are computed from the current catalog on each
 * call, so a dependency added to the catalog later resolves without re-registering.
 */
package com.mivetix.core.pluginmarketplace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin dependency management.
 */
public class DependencyManager {

    /**
     * resolved is true exactly when missingDependencies is empty.
     */
    public record DependencyResult(
        String pluginId,
        boolean resolved,
        List<String> resolvedDependencies,
        List<String> missingDependencies
    ) {}

    private final Map<String, Set<String>> dependencies = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> dependents = new ConcurrentHashMap<>();
    private final CatalogManager catalogManager;

    public DependencyManager(CatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

    public void registerDependencies(String pluginId, Set<String> deps) {
        // Each call installs a fresh set, so re-registering replaces the previous list. A null set
        // registers the plugin with no dependencies.
        dependencies.put(pluginId, ConcurrentHashMap.newKeySet());
        if (deps != null) {
            dependencies.get(pluginId).addAll(deps);
            for (String dep : deps) {
                // Feeds the reverse index, so getDependents(dep) lists each plugin that declared
                // dep.
                dependents.computeIfAbsent(dep, k -> ConcurrentHashMap.newKeySet()).add(pluginId);
            }
        }
    }

    /**
     * Example: with deps {a, b} and only a in the catalog, the result is resolved [a], missing [b]
     * and resolved false. An unregistered plugin resolves with both lists empty.
     */
    public DependencyResult resolveDependencies(String pluginId) {
        List<String> deps = getDependencies(pluginId);
        List<String> resolved = new ArrayList<>();
        List<String> missing = new ArrayList<>();

        for (String dep : deps) {
            if (catalogManager.getPlugin(dep) != null) {
                resolved.add(dep);
            } else {
                missing.add(dep);
            }
        }

        return new DependencyResult(
            pluginId,
            missing.isEmpty(),
            List.copyOf(resolved),
            List.copyOf(missing)
        );
    }

    public List<String> getDependencies(String pluginId) {
        Set<String> deps = dependencies.get(pluginId);
        if (deps == null) return List.of();
        return List.copyOf(deps);
    }

    public List<String> getDependents(String pluginId) {
        Set<String> deps = dependents.get(pluginId);
        if (deps == null) return List.of();
        return List.copyOf(deps);
    }

    public boolean hasUnsatisfied(String pluginId) {
        return !unsatisfiedDependencies(pluginId).isEmpty();
    }

    /**
     * Uses the same catalog test as resolveDependencies but returns only the missing ids. An
     * unregistered plugin yields an empty list.
     */
    public List<String> unsatisfiedDependencies(String pluginId) {
        List<String> result = new ArrayList<>();
        Set<String> deps = dependencies.get(pluginId);
        if (deps != null) {
            for (String dep : deps) {
                if (catalogManager.getPlugin(dep) == null) {
                    result.add(dep);
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * For each unsatisfied dependency, adds every catalog id other than that dependency and the
     * plugin itself, skipping duplicates. Example: catalog {x, y, p} and plugin p missing d gives
     * x and y in the catalog's iteration order. With nothing unsatisfied the result is empty.
     */
    public List<String> suggestAlternatives(String pluginId) {
        List<String> result = new ArrayList<>();
        List<String> unsatisfied = unsatisfiedDependencies(pluginId);
        for (String dep : unsatisfied) {
            for (CatalogManager.MarketplacePlugin plugin : catalogManager.allPlugins()) {
                if (!plugin.id().equals(dep) && !plugin.id().equals(pluginId) && !result.contains(plugin.id())) {
                    result.add(plugin.id());
                }
            }
        }
        return List.copyOf(result);
    }
}
