/*
 * Derives load orders and dependency lists from a DependencyGraph. resolveLoadOrder rejects any
 * cycle first, then runs a depth-first post-order walk so each dependency comes after its own
 * dependencies, and puts the root in front. The other methods walk the same forward edges to
 * collect the transitive closure, compare it with an available set, or check that every dependency
 * reached is itself a graph node.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * 依赖关系解析器 —— 根据依赖图推导资源加载顺序，
 * 检测和报告不满足的依赖。
 */
public class DependencyResolver {

    private static final Logger log =
            LoggerFactory.getLogger(DependencyResolver.class);

    private final DependencyGraph graph;

    public DependencyResolver(DependencyGraph graph) {
        this.graph = graph;
    }

    /**
     * 解析加载顺序 —— 根资源在首位，其后是拓扑排序的依赖（被依赖项在前面）
     */
    public Optional<List<String>> resolveLoadOrder(String rootId, Set<String> dependencies) {
        // A cycle makes the result empty; findCycle runs only to name the path in the warning.
        if (graph.hasCyclicDependency(rootId, dependencies)) {
            Optional<List<String>> cycle = graph.findCycle(rootId, dependencies);
            log.warn("Circular dependency detected for {}: {}", rootId, cycle.orElse(List.of()));
            return Optional.empty(); // 检测到循环依赖的失败
        }

        ArrayList<String> order = new ArrayList<>();
        HashSet<String> visited = new HashSet<>();
        // Example: deps {B}, B→{C}, C→{} gives [C, B], and with root A the result is [A, C, B].
        List<String> sorted = topologicalSort(rootId, new HashSet<>(dependencies), visited);
        // Drops root if it also appears among the sorted dependencies, so it appears once, at the
        // front.
        sorted.remove(rootId);
        order.add(rootId);
        order.addAll(sorted);
        return Optional.of(order);
    }

    /**
     * 解析依赖链 —— 返回所有需要加载的依赖的平面列表
     */
    public List<String> resolveDependencyChain(String assetId) {
        // Insertion order keeps pre-order discovery with assetId first, and the set removes
        // duplicates.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        collectDependencies(assetId, result, new HashSet<>());
        return new ArrayList<>(result);
    }

    /**
     * 查找不满足的依赖项（在可用资源集中未找到的依赖）
     */
    public List<String> findMissingDependencies(String assetId, Set<String> availableAssets) {
        List<String> needed = resolveDependencyChain(assetId);
        // assetId is the first element of the chain and is not counted as a dependency of itself.
        needed.remove(assetId); // 不包括根资源

        ArrayList<String> missing = new ArrayList<>();
        for (String dep : needed) {
            // Example: chain [A, B, C] with available {B} yields [C].
            if (!availableAssets.contains(dep)) {
                missing.add(dep);
            }
        }
        return missing;
    }

    /**
     * 检测给定图是否存在循环依赖
     */
    public boolean hasCircularDependency(String assetId, Set<String> dependencies) {
        return graph.hasCyclicDependency(assetId, dependencies);
    }

    /**
     * 查找依赖关系中的循环路径
     */
    public Optional<List<String>> findCycle(String assetId, Set<String> deps) {
        return graph.findCycle(assetId, deps);
    }

    /**
     * 获取所有依赖（含传递性）是否都满足
     */
    public boolean isSatisfied(String assetId) {
        // A dependency never added to the graph makes this false; one with no dependencies of its
        // own counts as satisfied.
        Set<String> deps = graph.getDependencies(assetId);
        for (String dep : deps) {
            if (!graph.has(dep)) return false;
            if (!isSatisfied(dep)) return false;
        }
        return true;
    }

    /**
     * 拓扑排序
     */
    private List<String> topologicalSort(
            String root, Set<String> deps, Set<String> visited) {
        ArrayList<String> order = new ArrayList<>();
        for (String dep : deps) {
            if (!visited.contains(dep)) {
                // Marked before recursing and shared across branches, so a dependency reachable by
                // two paths is placed only once, at its first position.
                visited.add(dep);
                Set<String> subDeps = graph.getDependencies(dep);
                if (!subDeps.isEmpty()) {
                    order.addAll(topologicalSort(dep, subDeps, visited));
                }
                // Post-order: added after all of its sub-dependencies.
                order.add(dep);
            }
        }
        return order;
    }

    /**
     * 递归收集所有依赖
     */
    private void collectDependencies(String assetId, Set<String> result, Set<String> visited) {
        // Set.add returns false for an ID already seen, which stops repeat visits and loops.
        if (!visited.add(assetId)) return;

        result.add(assetId);
        Set<String> deps = graph.getDependencies(assetId);
        for (String dep : deps) {
            collectDependencies(dep, result, visited);
        }
    }
}
