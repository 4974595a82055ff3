/*
 * Keeps a directed graph of roadmap item ids in which each edge means one item depends on another.
 * Each edge is stored twice: forward in dependencies and reverse in dependents. addDependency
 * refuses self-edges and any edge that would close a cycle, then writes both maps;
 * removeDependency undoes both. Read methods return sorted copies, while hasCycle and
 * getCriticalPath walk the forward map from every id that getAllNodes collects.
 */
package com.mivetix.core.roadmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe dependency graph with cycle detection using DFS.
 */
public class DependencyGraph {
    /**
     * Maps an item id to the ids it depends on; the sets come from ConcurrentHashMap.newKeySet so
     * they can change while other threads iterate them.
     */
    private final ConcurrentHashMap<String, Set<String>> dependencies = new ConcurrentHashMap<>();
    /**
     * Reverse index that maps an id to the items depending on it, kept in step with dependencies
     * by addDependency and removeDependency.
     */
    private final ConcurrentHashMap<String, Set<String>> dependents = new ConcurrentHashMap<>();

    public boolean addDependency(String itemId, String dependsOnId) {
        if (itemId.equals(dependsOnId)) return false;
        // Searching from dependsOnId for itemId tells whether itemId is already reachable; with b
        // depending on a, adding "a depends on b" finds a from b and is rejected.
        if (hasCycleInternal(itemId, dependsOnId)) return false;
        dependencies.computeIfAbsent(itemId, k -> ConcurrentHashMap.newKeySet()).add(dependsOnId);
        dependents.computeIfAbsent(dependsOnId, k -> ConcurrentHashMap.newKeySet()).add(itemId);
        return true;
    }

    public boolean removeDependency(String itemId, String dependsOnId) {
        Set<String> deps = dependencies.get(itemId);
        Set<String> depnts = dependents.get(dependsOnId);
        boolean removed = false;
        if (deps != null) {
            removed = deps.remove(dependsOnId);
            // Emptied sets are removed so the id drops out of getAllNodes.
            if (deps.isEmpty()) dependencies.remove(itemId);
        }
        if (depnts != null) {
            depnts.remove(itemId);
            if (depnts.isEmpty()) dependents.remove(dependsOnId);
        }
        return removed;
    }

    public List<String> getDependencies(String itemId) {
        Set<String> deps = dependencies.get(itemId);
        if (deps == null) return List.of();
        List<String> result = new ArrayList<>(deps);
        Collections.sort(result);
        return result;
    }

    public List<String> getDependents(String itemId) {
        Set<String> depnts = dependents.get(itemId);
        if (depnts == null) return List.of();
        List<String> result = new ArrayList<>(depnts);
        Collections.sort(result);
        return result;
    }

    public boolean hasCycle() {
        Set<String> visited = new HashSet<>();
        Set<String> recursionStack = new HashSet<>();
        for (String node : getAllNodes()) {
            if (hasCycleDFS(node, visited, recursionStack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the longest dependency chain found, from an item down to one with no dependencies;
     * for a→b→c it is [a, b, c]. Each id is tried as a start with a fresh visited set, and a chain
     * replaces the kept one only when strictly longer.
     */
    public List<String> getCriticalPath() {
        List<String> path = new ArrayList<>();
        for (String node : getAllNodes()) {
            dfsLongestPath(node, new HashSet<>(), new ArrayList<>(), path);
        }
        return path;
    }

    private boolean hasCycleInternal(String from, String to) {
        Set<String> visited = new HashSet<>();
        Set<String> stack = new HashSet<>();
        return hasCycleDFSFrom(to, from, visited, stack);
    }

    private boolean hasCycleDFSFrom(String current, String target, Set<String> visited, Set<String> stack) {
        if (current.equals(target)) return true;
        // Meeting a node already on the current path means an existing cycle, which also makes the
        // new edge rejected.
        if (stack.contains(current)) return true;
        if (visited.contains(current)) return false;

        visited.add(current);
        stack.add(current);

        Set<String> deps = dependencies.get(current);
        if (deps != null) {
            for (String dep : deps) {
                if (hasCycleDFSFrom(dep, target, visited, stack)) return true;
            }
        }

        stack.remove(current);
        return false;
    }

    /**
     * visited is shared across all starting nodes so each node is explored once; recursionStack
     * holds the current path, and a dependency already on it is a back edge.
     */
    private boolean hasCycleDFS(String node, Set<String> visited, Set<String> recursionStack) {
        if (recursionStack.contains(node)) return true;
        if (visited.contains(node)) return false;

        visited.add(node);
        recursionStack.add(node);

        Set<String> deps = dependencies.get(node);
        if (deps != null) {
            for (String dep : deps) {
                if (hasCycleDFS(dep, visited, recursionStack)) return true;
            }
        }

        recursionStack.remove(node);
        return false;
    }

    private void dfsLongestPath(String node, Set<String> visited, List<String> current, List<String> longest) {
        // visited is not cleared on backtrack, so within one start each node is expanded at most
        // once.
        visited.add(node);
        current.add(node);

        Set<String> deps = dependencies.get(node);
        if (deps == null || deps.isEmpty()) {
            if (current.size() > longest.size()) {
                longest.clear();
                longest.addAll(current);
            }
        } else {
            for (String dep : deps) {
                if (!visited.contains(dep)) {
                    dfsLongestPath(dep, visited, current, longest);
                }
            }
        }

        current.remove(current.size() - 1);
    }

    private Set<String> getAllNodes() {
        // LinkedHashSet drops duplicate ids and keeps the order in which they are first seen.
        Set<String> nodes = new LinkedHashSet<>(dependencies.keySet());
        nodes.addAll(dependents.keySet());
        for (Map.Entry<String, Set<String>> entry : dependencies.entrySet()) {
            nodes.addAll(entry.getValue());
        }
        return nodes;
    }
}
