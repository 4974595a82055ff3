/*
 * Keeps a directed graph of feature dependencies as two mirrored adjacency maps, one forward
 * (feature to what it needs) and one reverse (feature to what needs it), which addDependency and
 * removeDependency update together. addDependency refuses self-edges and any edge that would close
 * a loop, so a graph built only through it has no cycles. Queries return sorted copies, build a
 * dependencies-first ordering by depth-first post-order, or scan the whole graph for cycles. Both
 * maps and their inner sets are concurrent collections, so calls may come from several threads.
 */
package com.mivetix.core.featureregistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DependencyResolver {
    /**
     * Forward edges: a feature id maps to the set of ids it depends on; a key is dropped once its
     * set becomes empty.
     */
    private final ConcurrentHashMap<String, Set<String>> dependencies = new ConcurrentHashMap<>();
    /**
     * Reverse edges mirroring dependencies: a depended-on id maps to the ids that depend on it.
     */
    private final ConcurrentHashMap<String, Set<String>> dependents = new ConcurrentHashMap<>();

    /**
     * Returns true only when the edge is stored; false for a self-edge or a would-be cycle, and in
     * both cases neither map changes. Adding an edge that already exists returns true and leaves
     * both sets as they were.
     */
    public boolean addDependency(String featureId, String dependsOnId) {
        if (featureId.equals(dependsOnId)) {
            return false;
        }

        // The new edge featureId->dependsOnId closes a loop if dependsOnId already reaches
        // featureId; for example, with B depending on A, adding A depends on B walks from B,
        // reaches A, and is rejected.
        if (hasCycleInternal(featureId, dependsOnId)) {
            return false;
        }

        dependencies.computeIfAbsent(featureId, k -> ConcurrentHashMap.newKeySet())
                .add(dependsOnId);
        dependents.computeIfAbsent(dependsOnId, k -> ConcurrentHashMap.newKeySet())
                .add(featureId);
        return true;
    }

    /**
     * Removes the edge from both maps and drops emptied sets. The result reflects only the forward
     * map, so it is false when the edge was never present.
     */
    public boolean removeDependency(String featureId, String dependsOnId) {
        Set<String> deps = dependencies.get(featureId);
        Set<String> depnts = dependents.get(dependsOnId);
        boolean removed = false;
        if (deps != null) {
            removed = deps.remove(dependsOnId);
            if (deps.isEmpty()) dependencies.remove(featureId);
        }
        if (depnts != null) {
            depnts.remove(featureId);
            if (depnts.isEmpty()) dependents.remove(dependsOnId);
        }
        return removed;
    }

    /**
     * Returns a sorted copy, or an empty list for an unknown id, so callers cannot change the
     * graph through it.
     */
    public List<String> getDependencies(String featureId) {
        Set<String> deps = dependencies.get(featureId);
        if (deps == null) return List.of();
        List<String> result = new ArrayList<>(deps);
        Collections.sort(result);
        return result;
    }

    /**
     * Reverse lookup of getDependencies, also sorted and copied.
     */
    public List<String> getDependents(String featureId) {
        Set<String> depnts = dependents.get(featureId);
        if (depnts == null) return List.of();
        List<String> result = new ArrayList<>(depnts);
        Collections.sort(result);
        return result;
    }

    /**
     * Runs a depth-first search from every known node, sharing visited across roots so each node
     * is expanded once; stack holds the current path, and meeting a node on it means a cycle.
     */
    public boolean hasCycle() {
        Set<String> visited = new HashSet<>();
        Set<String> stack = new HashSet<>();

        for (String node : getAllNodes()) {
            if (hasCycleDFS(node, visited, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Post-order walk: each feature is added after its dependencies, so for A depends on B and B
     * depends on C the result is [C, B, A]. Sibling order follows set iteration, not sorting, and
     * visited stops repeats and loops.
     */
    public List<String> getDependencyChain(String featureId) {
        List<String> chain = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        buildChain(featureId, visited, chain);
        return chain;
    }

    /**
     * Valid exactly when no cycle is found; nothing here ever adds a warning.
     */
    public ValidationResult validateDependencies() {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        if (hasCycle()) {
            errors.add("Circular dependency detected in the feature graph");
        }

        return new ValidationResult(errors.isEmpty(), errors, warnings);
    }

    private void buildChain(String featureId, Set<String> visited, List<String> chain) {
        if (visited.contains(featureId)) {
            return;
        }
        visited.add(featureId);
        Set<String> deps = dependencies.get(featureId);
        if (deps != null) {
            for (String dep : deps) {
                buildChain(dep, visited, chain);
            }
        }
        chain.add(featureId);
    }

    private boolean hasCycleInternal(String from, String to) {
        Set<String> visited = new HashSet<>();
        Set<String> stack = new HashSet<>();
        return hasCycleDFSFrom(to, from, visited, stack);
    }

    /**
     * Searches from current along dependency edges for target. It also returns true on re-entering
     * a node still on the walk's path.
     */
    private boolean hasCycleDFSFrom(String current, String target, Set<String> visited, Set<String> stack) {
        if (current.equals(target)) {
            return true;
        }
        if (stack.contains(current)) {
            return true;
        }
        if (visited.contains(current)) {
            return false;
        }
        visited.add(current);
        stack.add(current);

        Set<String> deps = dependencies.get(current);
        if (deps != null) {
            for (String dep : deps) {
                if (hasCycleDFSFrom(dep, target, visited, stack)) {
                    return true;
                }
            }
        }
        stack.remove(current);
        return false;
    }

    private boolean hasCycleDFS(String node, Set<String> visited, Set<String> stack) {
        if (stack.contains(node)) {
            return true;
        }
        if (visited.contains(node)) {
            return false;
        }
        visited.add(node);
        stack.add(node);

        Set<String> deps = dependencies.get(node);
        if (deps != null) {
            for (String dep : deps) {
                if (hasCycleDFS(dep, visited, stack)) {
                    return true;
                }
            }
        }
        stack.remove(node);
        return false;
    }

    /**
     * Collects every id appearing as a source or a target of any edge, in insertion order.
     */
    private Set<String> getAllNodes() {
        Set<String> nodes = new LinkedHashSet<>(dependencies.keySet());
        nodes.addAll(dependents.keySet());
        for (Map.Entry<String, Set<String>> entry : dependencies.entrySet()) {
            nodes.addAll(entry.getValue());
        }
        return nodes;
    }
}
