package com.mivetix.core.plugin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves and manages plugin dependencies.
 */
public class PluginDependencyResolver {

    private static final Logger log = LoggerFactory.getLogger(PluginDependencyResolver.class);

    private final Map<String, List<String>> dependencyMap;
    private final Map<String, List<String>> dependentMap;

    public PluginDependencyResolver() {
        this.dependencyMap = new ConcurrentHashMap<>();
        this.dependentMap = new ConcurrentHashMap<>();
    }

    /**
     * Registers a plugin's dependencies.
     *
     * @param pluginId The plugin ID
     * @param dependencies The list of dependency plugin IDs
     */
    public void registerPlugin(String pluginId, List<String> dependencies) {
        dependencyMap.put(pluginId, new ArrayList<>(dependencies));
        // Build reverse dependency map
        for (String dep : dependencies) {
            dependentMap.computeIfAbsent(dep, k -> new ArrayList<>()).add(pluginId);
        }
        log.info("Registered plugin dependencies: {} -> {}", pluginId, dependencies);
    }

    /**
     * Gets the resolved dependency graph for a plugin.
     *
     * @param pluginId The plugin ID
     * @return The dependency graph
     */
    public DependencyGraph resolveDependencies(String pluginId) {
        Map<String, List<String>> deps = new HashMap<>();
        Map<String, List<String>> dependents = new HashMap<>();
        List<String> resolutionOrder = new ArrayList<>();
        Set<String> visited = new HashSet<>();

        resolveRecursive(pluginId, deps, dependents, resolutionOrder, visited);

        return new DependencyGraph(deps, dependents, resolutionOrder);
    }

    /**
     * Gets unsatisfied dependencies for a plugin.
     *
     * @param pluginId The plugin ID
     * @return List of unsatisfied dependency plugin IDs
     */
    public List<String> getUnsatisfiedDependencies(String pluginId) {
        List<String> deps = dependencyMap.get(pluginId);
        if (deps == null) return List.of();

        List<String> unsatisfied = new ArrayList<>();
        for (String dep : deps) {
            // A dependency counts as satisfied once it has been registered itself
            if (!dependencyMap.containsKey(dep)) {
                unsatisfied.add(dep);
            }
        }
        return unsatisfied;
    }

    /**
     * Checks if a plugin has circular dependencies.
     *
     * @param pluginId The plugin ID to check
     * @return true if circular dependency detected
     */
    public boolean hasCircularDependency(String pluginId) {
        Set<String> visited = new HashSet<>();
        Set<String> recursionStack = new HashSet<>();
        return detectCycle(pluginId, visited, recursionStack);
    }

    /**
     * Gets the transitive dependency chain for a plugin.
     *
     * @param pluginId The plugin ID
     * @return The full dependency chain
     */
    public List<String> getDependencyChain(String pluginId) {
        DependencyGraph graph = resolveDependencies(pluginId);
        return graph.resolutionOrder();
    }

    /**
     * Gets all plugins that depend on the given plugin.
     *
     * @param pluginId The plugin ID
     * @return List of dependent plugin IDs
     */
    public List<String> getDependents(String pluginId) {
        List<String> deps = dependentMap.get(pluginId);
        return deps == null ? List.of() : List.copyOf(deps);
    }

    private void resolveRecursive(String pluginId, Map<String, List<String>> deps,
                                   Map<String, List<String>> dependents,
                                   List<String> resolutionOrder, Set<String> visited) {
        if (visited.contains(pluginId)) return;
        visited.add(pluginId);

        List<String> dependencies = dependencyMap.get(pluginId);
        if (dependencies != null) {
            for (String dep : dependencies) {
                deps.computeIfAbsent(pluginId, k -> new ArrayList<>()).add(dep);
                dependents.computeIfAbsent(dep, k -> new ArrayList<>()).add(pluginId);
                resolveRecursive(dep, deps, dependents, resolutionOrder, visited);
            }
        }

        resolutionOrder.add(pluginId);
    }

    private boolean detectCycle(String pluginId, Set<String> visited, Set<String> recursionStack) {
        if (recursionStack.contains(pluginId)) return true;
        if (visited.contains(pluginId)) return false;

        visited.add(pluginId);
        recursionStack.add(pluginId);

        List<String> deps = dependencyMap.get(pluginId);
        if (deps != null) {
            for (String dep : deps) {
                if (detectCycle(dep, visited, recursionStack)) {
                    return true;
                }
            }
        }

        recursionStack.remove(pluginId);
        return false;
    }
}
