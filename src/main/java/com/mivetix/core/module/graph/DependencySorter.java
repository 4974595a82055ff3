/*
 * Orders modules so that each comes after the modules it depends on, using Kahn's breadth-first
 * algorithm over edges recorded by addDependency. A forward map keeps each raw dependency id,
 * including the optional '?' prefix. A reverse map, keyed by the prefix-free id, lets sort and
 * computeOrder find whom to release. When sort cannot place every input module, a depth-first
 * search reports cycles and an exception is thrown. sort also caches its input ids and result for
 * getLoadOrder and getMissingDependencies.
 */
package com.mivetix.core.module.graph;

import com.mivetix.api.module.ModuleContainer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Kahn 拓扑排序（BFS）——确定模块的安全加载顺序。
 *
 * <p>使用 moduleId + dependsOnId 构建有向图，
 * 计算每个节点的 inDegree（入度），BFS 遍历逐层输出。</p>
 *
 * <p>循环依赖检测：排序失败时通过 DFS 在 dependencyGraph 中定位环路。</p>
 */
public class DependencySorter {

    /** 邻接表：模块ID → 它所依赖的所有模块ID（可选依赖带 '?' 前缀，用于计算 inDegree） */
    private final Map<String, Set<String>> dependencyGraph = new LinkedHashMap<>();

    /** 反向邻接表：模块ID → 依赖它的所有模块ID（用于更新下游入度） */
    private final Map<String, Set<String>> reverseGraph = new LinkedHashMap<>();

    /** 最近一次排序结果（缓存） */
    private List<String> lastSortedOrder = List.of();

    /** 最近一次排序时的输入模块ID集合 */
    private Set<String> lastInputModuleIds = Set.of();

    // ========== 添加依赖 ==========

    /**
     * 添加一条依赖边。
     *
     * <p>含义：{@code moduleId} 依赖 {@code dependsOnId}，即 {@code dependsOnId}
     * 必须在 {@code moduleId} 之前初始化。</p>
     *
     * @param moduleId    模块ID
     * @param dependsOnId 它所依赖的模块ID
     */
    public void addDependency(String moduleId, String dependsOnId) {
        // The raw id is stored with any '?' so later code can tell optional edges from required
        // ones, and the set drops a repeat of the same edge.
        dependencyGraph.computeIfAbsent(moduleId, k -> new LinkedHashSet<>()).add(dependsOnId);

        // 反向边：parent (dependsOnId) → child (moduleId)
        // 去掉可选依赖前缀'?'来构建反向图
        String normalizedDepId = dependsOnId.startsWith("?") ? dependsOnId.substring(1) : dependsOnId;
        // Keyed by the prefix-free id because dependents are looked up by real module ids; for
        // example addDependency("b", "?a") stores b→{"?a"} forward and a→{b} in reverse.
        reverseGraph.computeIfAbsent(normalizedDepId, k -> new LinkedHashSet<>()).add(moduleId);
    }

    // ========== 排序 ==========

    /**
     * 对给定模块列表执行 Kahn 拓扑排序，返回加载顺序。
     *
     * @param modules 待排序的模块集合
     * @return 安全的加载顺序列表
     * @throws ModuleDependencyException 当存在循环依赖时
     */
    public List<ModuleContainer> sort(List<ModuleContainer> modules) {
        // When two containers share an id, the first one is kept and the later one is dropped from
        // the result.
        Map<String, ModuleContainer> containerMap = modules.stream()
                .collect(Collectors.toMap(ModuleContainer::id, Function.identity(), (a, b) -> a, LinkedHashMap::new));

        Set<String> moduleIds = containerMap.keySet();
        // Saved before sorting, so it is updated even when a cycle makes this call throw.
        this.lastInputModuleIds = new LinkedHashSet<>(moduleIds);

        // 计算入度 — 每个模块在本次输入中存在的依赖数（含可选依赖）
        Map<String, Integer> inDegree = new LinkedHashMap<>();
        for (String id : moduleIds) {
            inDegree.put(id, 0);
        }

        for (String id : moduleIds) {
            Set<String> deps = dependencyGraph.getOrDefault(id, Set.of());
            // Example: input A, B, C where B depends on A and C on "?B" gives degrees A=0, B=1,
            // C=1; a dependency on a module outside the input adds nothing and never blocks its
            // dependent.
            for (String dep : deps) {
                boolean optional = dep.startsWith("?");
                String depId = optional ? dep.substring(1) : dep;
                if (!moduleIds.contains(depId)) continue;  // 跳过不在输入中的依赖
                inDegree.merge(id, 1, Integer::sum);
            }
        }

        // BFS 初始队列（入度为 0 的节点，即无依赖模块）
        Deque<String> queue = new ArrayDeque<>();
        // Seeding in input order decides the order among modules that do not constrain each other.
        for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
            if (entry.getValue() == 0) {
                queue.add(entry.getKey());
            }
        }

        List<ModuleContainer> sorted = new ArrayList<>();
        int moduleCount = moduleIds.size();

        // Continuing the example, polling A drops B to 0 and queues it, then B releases C, giving
        // A, B, C.
        while (!queue.isEmpty()) {
            String current = queue.poll();
            ModuleContainer container = containerMap.get(current);
            if (container != null) {
                sorted.add(container);
            }

            // 更新所有依赖此模块的下游模块的入度
            Set<String> dependents = reverseGraph.get(current);
            if (dependents != null) {
                for (String dependent : dependents) {
                    // Dependents outside this input have no degree entry and are skipped.
                    if (!inDegree.containsKey(dependent)) continue;
                    int newDegree = inDegree.get(dependent) - 1;
                    inDegree.put(dependent, newDegree);
                    if (newDegree == 0) {
                        queue.add(dependent);
                    }
                }
            }
        }

        // Modules on a cycle, and any module depending on one, never reach zero, so fewer modules
        // come out than went in.
        if (sorted.size() < moduleCount) {
            // 检测到循环依赖 — 找出环路部分
            Set<String> allModuleIds = new LinkedHashSet<>(moduleIds);
            // Only this call's input ids are searched, so a→b→a among the given modules is
            // reported as "a -> b -> a".
            List<List<String>> cycles = detectCyclesInternal(allModuleIds);
            String path = cycles.stream()
                    .map(c -> String.join(" -> ", c))
                    .collect(Collectors.joining("; "));
            // Each module on any found cycle is listed once, in first-seen order.
            List<String> allCyclic = cycles.stream().flatMap(Collection::stream).distinct().toList();
            throw new ModuleDependencyException(
                    "Circular dependency detected: " + path, allCyclic, path);
        }

        // Only a successful sort replaces the cached order.
        this.lastSortedOrder = sorted.stream().map(ModuleContainer::id).toList();
        return sorted;
    }

    // ========== 循环依赖检测 ==========

    /**
     * 检测所有已注册模块的循环依赖。
     *
     * <p>使用 DFS，并以 visited（已访问）与 inStack（当前 DFS 路径）两个集合标记节点；
     * 如果 DFS 遇到仍在当前路径中的节点，则形成环。</p>
     *
     * @return 环路列表（每环为一个模块 ID 链），空列表表示无循环依赖
     */
    public List<List<String>> detectCircular() {
        // Modules known only as dependency targets are added as prefix-free ids so they are
        // searched too; optional edges count as cycle edges here.
        Set<String> allModules = new LinkedHashSet<>(dependencyGraph.keySet());
        // 也包含所有依赖目标
        for (Set<String> deps : dependencyGraph.values()) {
            for (String dep : deps) {
                String depId = dep.startsWith("?") ? dep.substring(1) : dep;
                allModules.add(depId);
            }
        }

        return detectCyclesInternal(allModules);
    }

    /**
     * visited is shared across roots, so each module is explored from one DFS start only.
     */
    private List<List<String>> detectCyclesInternal(Set<String> moduleIds) {
        List<List<String>> cycles = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        Set<String> inStack = new HashSet<>();  // 当前DFS路径
        Map<String, String> parent = new LinkedHashMap<>();

        for (String id : moduleIds) {
            if (!visited.contains(id)) {
                dfsFindCycles(id, visited, inStack, parent, cycles, moduleIds, new ArrayList<>());
            }
        }

        return cycles;
    }

    private void dfsFindCycles(String current, Set<String> visited, Set<String> inStack,
                               Map<String, String> parent, List<List<String>> cycles,
                               Set<String> moduleIds, List<String> pathStack) {
        // pathStack mirrors inStack in path order so a cycle can be cut out of it.
        visited.add(current);
        inStack.add(current);
        pathStack.add(current);

        Set<String> deps = dependencyGraph.get(current);
        if (deps != null) {
            for (String dep : deps) {
                String depId = dep.startsWith("?") ? dep.substring(1) : dep;
                if (!moduleIds.contains(depId)) continue;

                // An edge to a finished module that is off the current path is not a cycle and is
                // ignored.
                if (!visited.contains(depId)) {
                    parent.put(depId, current);
                    dfsFindCycles(depId, visited, inStack, parent, cycles, moduleIds, pathStack);
                } else if (inStack.contains(depId)) {
                    // 找到环路
                    int startIdx = pathStack.indexOf(depId);
                    if (startIdx >= 0) {
                        // Example: path [a, b, c] with c depending on a gives [a, b, c, a]; a
                        // module depending on itself gives [a, a].
                        List<String> cycle = new ArrayList<>(pathStack.subList(startIdx, pathStack.size()));
                        cycle.add(depId); // 闭合环
                        cycles.add(cycle);
                    }
                }
            }
        }

        // Popping on exit restores the path for the caller's remaining branches.
        pathStack.remove(pathStack.size() - 1);
        inStack.remove(current);
    }

    // ========== 加载顺序 ==========

    /**
     * 获取最近一次 {@link #sort} 的加载顺序。
     *
     * @return 加载顺序列表；如果尚无排序结果，则从依赖图计算，依赖图为空时返回空列表
     */
    public List<String> getLoadOrder() {
        // An empty cached order, whether from no sort yet or an empty input, falls through to a
        // fresh computation.
        if (!lastSortedOrder.isEmpty()) {
            return lastSortedOrder;
        }
        // 如果尚无排序结果，尝试从依赖图构建默认排序
        Set<String> allIds = new LinkedHashSet<>(dependencyGraph.keySet());
        if (allIds.isEmpty()) {
            return List.of();
        }
        // Only modules that declared dependencies are ordered, so with only b→a recorded the
        // result is [b]; modules on a cycle are left out rather than raising an exception.
        return computeOrder(allIds);
    }

    /**
     * Same degree counting and queue draining as sort, but over bare ids and without cycle
     * checking.
     */
    private List<String> computeOrder(Set<String> moduleIds) {
        Map<String, Integer> inDegree = new LinkedHashMap<>();
        for (String id : moduleIds) {
            inDegree.put(id, 0);
        }

        for (String id : moduleIds) {
            Set<String> deps = dependencyGraph.getOrDefault(id, Set.of());
            for (String dep : deps) {
                boolean optional = dep.startsWith("?");
                String depId = optional ? dep.substring(1) : dep;
                if (!moduleIds.contains(depId)) continue;
                inDegree.merge(id, 1, Integer::sum);
            }
        }

        Deque<String> queue = new ArrayDeque<>();
        for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
            if (entry.getValue() == 0) {
                queue.add(entry.getKey());
            }
        }

        List<String> order = new ArrayList<>();
        while (!queue.isEmpty()) {
            String current = queue.poll();
            order.add(current);
            Set<String> dependents = reverseGraph.get(current);
            if (dependents != null) {
                for (String dependent : dependents) {
                    if (!inDegree.containsKey(dependent)) continue;
                    int newDegree = inDegree.get(dependent) - 1;
                    inDegree.put(dependent, newDegree);
                    if (newDegree == 0) {
                        queue.add(dependent);
                    }
                }
            }
        }
        return order;
    }

    /**
     * 获取缺失的依赖列表（missing 必需依赖的模块 ID）。
     * <p>仅检查排除了可选依赖 (prefix "?") 的缺失项。</p>
     *
     * @return 缺失的依赖 ID 列表
     */
    public List<String> getMissingDependencies() {
        // With only b→a recorded and no sort, the known set is {b} and a is reported missing;
        // after sorting input [a, b], nothing is missing.
        List<String> missing = new ArrayList<>();
        // 已知模块ID：最近一次 sort 的输入，若无则取依赖图的key
        Set<String> known = lastInputModuleIds.isEmpty()
                ? new HashSet<>(dependencyGraph.keySet())
                : lastInputModuleIds;

        for (Map.Entry<String, Set<String>> entry : dependencyGraph.entrySet()) {
            // 只检查已知模块的依赖
            if (!known.contains(entry.getKey())) continue;
            for (String dep : entry.getValue()) {
                // 跳过可选依赖
                if (dep.startsWith("?")) continue;
                // 检查必需依赖是否已知
                if (!known.contains(dep) && !missing.contains(dep)) {
                    // The contains check keeps each missing id once, in first-seen order.
                    missing.add(dep);
                }
            }
        }
        return missing;
    }
}
