/*
 * Stores a directed graph of resource IDs in two concurrent maps: forward edges from a resource to
 * what it depends on, and a reverse index from a dependency to the resources that name it. add and
 * remove update both maps together. The cycle checks walk the forward map depth-first from a
 * candidate resource and a proposed dependency set, which need not be in the graph yet. Only IDs
 * passed to add count as nodes; a dependency that was never added appears only in the reverse
 * index.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 依赖关系有向图 —— 构建、遍历和分析资源间的依赖关系。
 */
public class DependencyGraph {

    private static final Logger log =
            LoggerFactory.getLogger(DependencyGraph.class);

    /**
     * Forward edges: resource ID to the set of IDs it depends on; its keys are the graph's nodes.
     */
    private final Map<String, Set<String>> dependencies = new ConcurrentHashMap<>();
    /**
     * Reverse index: dependency ID to the resources that list it.
     */
    private final Map<String, Set<String>> dependents = new ConcurrentHashMap<>();

    /**
     * 向图中添加依赖关系
     */
    public void add(String resourceId, Set<String> deps) {
        // Replaces any earlier set for resourceId; the new concurrent set copies deps, so later
        // changes to the caller's set do not reach the graph.
        dependencies.put(resourceId, ConcurrentHashMap.newKeySet(deps.size()));
        dependencies.get(resourceId).addAll(deps);

        // 更新反向索引
        for (String dep : deps) {
            // Creates the reverse set on first use of each dependency and records resourceId in
            // it.
            dependents.computeIfAbsent(dep, k -> ConcurrentHashMap.newKeySet())
                    .add(resourceId);
        }
    }

    /**
     * 删除依赖关系
     */
    public void remove(String resourceId) {
        // Removes resourceId from the reverse set of each of its dependencies and drops sets that
        // become empty, so getDependents then returns an empty set.
        Set<String> deps = dependencies.remove(resourceId);
        if (deps != null) {
            for (String dep : deps) {
                Set<String> depSet = dependents.get(dep);
                if (depSet != null) {
                    depSet.remove(resourceId);
                    if (depSet.isEmpty()) dependents.remove(dep);
                }
            }
        }
        // Also drops the reverse entry keyed by resourceId itself; the forward sets of resources
        // depending on it are left as they are.
        dependents.remove(resourceId);
    }

    /**
     * 判断资源是否存在循环依赖
     */
    public boolean hasCyclicDependency(String resourceId, Set<String> deps) {
        // visited is shared across all starting dependencies so each node is explored once; stack
        // is the current path, seeded with resourceId so reaching it again means a cycle.
        Set<String> visited = new HashSet<>();
        Deque<String> stack = new ArrayDeque<>();
        stack.push(resourceId);

        // Example: with B→{C} and C→{A}, checking A with {B} pushes A, B, C, then finds A on the
        // stack and returns true.
        for (String dep : deps) {
            if (hasCycle(dep, visited, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找循环依赖路径
     */
    public Optional<List<String>> findCycle(String resourceId, Set<String> deps) {
        // Each branch works on its own copy of the path, so backtracking needs no explicit
        // removal.
        List<String> path = new ArrayList<>();
        path.add(resourceId);

        for (String dep : deps) {
            // Same graph as above: paths grow [A], [A,B], [A,B,C]; A is found at index 0, giving
            // [A,B,C,A], with the repeated node at both ends.
            List<String> cycle = findCyclePath(dep, new ArrayList<>(path));
            if (cycle != null) {
                return Optional.of(cycle);
            }
        }
        return Optional.empty();
    }

    /**
     * 获取资源的直接依赖
     */
    public Set<String> getDependencies(String resourceId) {
        // Returns the stored set itself, not a copy, or an immutable empty set for unknown IDs.
        return dependencies.getOrDefault(resourceId, Set.of());
    }

    /**
     * 获取依赖于 resourceId 的所有资源
     */
    public Set<String> getDependents(String resourceId) {
        // Stored reverse set or an immutable empty set.
        return dependents.getOrDefault(resourceId, Set.of());
    }

    /**
     * 判断图是否包含资源
     */
    public boolean has(String resourceId) {
        // Only resources added through add count, not IDs that appear only as dependencies.
        return dependencies.containsKey(resourceId);
    }

    /**
     * 获取图中节点数
     */
    public int nodeCount() {
        return dependencies.size();
    }

    /**
     * 清空图
     */
    public void clear() {
        dependencies.clear();
        dependents.clear();
    }

    // ============ 内部方法 ============

    private boolean hasCycle(String node, Set<String> visited, Deque<String> stack) {
        // On the current path means a back edge and so a cycle; visited but off the path means
        // already fully explored without one.
        if (stack.contains(node)) return true;
        if (visited.contains(node)) return false;

        visited.add(node);
        // Marks the node as on the current path while its dependencies are searched.
        stack.push(node);

        Set<String> deps = dependencies.get(node);
        if (deps != null) {
            for (String dep : deps) {
                if (hasCycle(dep, visited, stack)) {
                    return true;
                }
            }
        }

        // Pops on backtrack so sibling branches do not see this node as part of their path.
        stack.pop();
        return false;
    }

    private List<String> findCyclePath(String node, List<String> path) {
        // The cycle is the slice of the path from the first occurrence of node, closed by adding
        // node again.
        if (path.contains(node)) {
            List<String> cycle = new ArrayList<>(path.subList(path.indexOf(node), path.size()));
            cycle.add(node);
            return cycle;
        }

        // path is this call's own copy, since every caller passes a new list.
        path.add(node);
        Set<String> deps = dependencies.get(node);
        if (deps != null) {
            for (String dep : deps) {
                List<String> result = findCyclePath(dep, new ArrayList<>(path));
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * 获取所有节点的快照
     */
    public Set<String> getAllNodes() {
        // Immutable copy of the IDs that have forward entries.
        return Set.copyOf(dependencies.keySet());
    }
}
