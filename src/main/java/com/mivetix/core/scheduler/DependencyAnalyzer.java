/*
 * Tracks which tasks each task depends on, plus the reverse edges, and uses the monitor's live
 * status to decide whether a task may run. registerDependencies and remove update both maps
 * together. getExecutionOrder and detectCycle walk the forward edges depth-first: ordering lists
 * dependencies before the tasks that need them, while cycle detection returns the first loop
 * reached from a start task.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DependencyAnalyzer {
    private static final Logger log = LoggerFactory.getLogger(DependencyAnalyzer.class);

    /**
     * Task id to the ids it waits on.
     */
    private final Map<String, Set<String>> dependencies;
    /**
     * Reverse index from a dependency id to the tasks waiting on it, so getDependents needs no
     * scan.
     */
    private final Map<String, Set<String>> dependents;
    private final TaskMonitor monitor;

    public DependencyAnalyzer(TaskMonitor monitor) {
        this.dependencies = new ConcurrentHashMap<>();
        this.dependents = new ConcurrentHashMap<>();
        this.monitor = monitor;
    }

    public void registerDependencies(String taskId, Set<String> deps) {
        // Any earlier set for this task is replaced by a fresh concurrent copy of deps, so later
        // changes to the caller's set do not show here.
        dependencies.put(taskId, ConcurrentHashMap.newKeySet(deps.size()));
        dependencies.get(taskId).addAll(deps);
        for (String dep : deps) {
            // Each dependency gains this task as a dependent, with its set created on first use.
            dependents.computeIfAbsent(dep, k -> ConcurrentHashMap.newKeySet()).add(taskId);
        }
    }

    /**
     * True only when every dependency has a known status other than PENDING, QUEUED, RUNNING,
     * FAILED or CANCELLED; a null or empty set counts as satisfied, and deps {a, b} with b RUNNING
     * gives false.
     */
    public boolean areDependenciesSatisfied(String taskId, Set<String> deps) {
        if (deps == null || deps.isEmpty()) return true;
        for (String dep : deps) {
            TaskMonitor.TaskStatus status = monitor.getStatus(dep);
            // No status yet or still unfinished: the task has to wait.
            if (status == null
                    || status == TaskMonitor.TaskStatus.PENDING
                    || status == TaskMonitor.TaskStatus.QUEUED
                    || status == TaskMonitor.TaskStatus.RUNNING) {
                return false;
            }
            // A failed or cancelled dependency also gives false, the same answer as waiting, so
            // callers cannot tell the two apart from this result.
            if (status == TaskMonitor.TaskStatus.FAILED
                    || status == TaskMonitor.TaskStatus.CANCELLED) {
                return false;
            }
        }
        return true;
    }

    /**
     * visited is shared across roots, so a task reached from several roots appears once, and
     * dependencies outside taskIds are included too; with c depending on b and b on a,
     * getExecutionOrder({c}) gives [a, b, c].
     */
    public List<String> getExecutionOrder(Set<String> taskIds) {
        HashSet<String> visited = new HashSet<>();
        ArrayList<String> order = new ArrayList<>();
        for (String taskId : taskIds) {
            dfs(taskId, visited, order, new HashSet<>());
        }
        return order;
    }

    /**
     * The cycle comes back closed, starting and ending with the repeated task: with a depending on
     * b and b on a, detectCycle("a") gives [a, b, a].
     */
    public Optional<List<String>> detectCycle(String taskId) {
        // findCycle adds the start node to the path itself
        ArrayList<String> path = new ArrayList<>();
        return findCycle(taskId, new HashSet<>(), path);
    }

    /**
     * Only tasks that registered dependencies are checked, so a task with no entry is never
     * reported; tasks whose dependency failed or was cancelled are listed as blocked too.
     */
    public List<String> findBlockedTasks() {
        ArrayList<String> blocked = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : dependencies.entrySet()) {
            if (!areDependenciesSatisfied(entry.getKey(), entry.getValue())) {
                blocked.add(entry.getKey());
            }
        }
        return blocked;
    }

    public Set<String> getDependencies(String taskId) {
        // Returns the stored set itself, so later registrations and removals for this task show
        // through it.
        return dependencies.getOrDefault(taskId, Set.of());
    }

    public Set<String> getDependents(String taskId) {
        return dependents.getOrDefault(taskId, Set.of());
    }

    /**
     * Drops the task's forward edges, removes reverse sets that become empty so getDependents
     * falls back to an empty set, then drops the task's own reverse entry; tasks that depended on
     * it keep it in their forward sets.
     */
    public void remove(String taskId) {
        Set<String> deps = dependencies.remove(taskId);
        if (deps != null) {
            for (String dep : deps) {
                Set<String> depSet = dependents.get(dep);
                if (depSet != null) {
                    depSet.remove(taskId);
                    if (depSet.isEmpty()) {
                        dependents.remove(dep);
                    }
                }
            }
        }
        dependents.remove(taskId);
    }

    public void clear() {
        dependencies.clear();
        dependents.clear();
    }

    public int nodeCount() {
        return dependencies.size();
    }

    private void dfs(String taskId, Set<String> visited, List<String> order, Set<String> stack) {
        // A task already placed or in progress is skipped, so on a cycle the back edge is ignored:
        // a and b depending on each other, walked from a, give [b, a].
        if (!visited.add(taskId)) return;
        if (stack.contains(taskId)) return;
        stack.add(taskId);
        Set<String> deps = dependencies.get(taskId);
        if (deps != null) {
            for (String dep : deps) {
                dfs(dep, visited, order, stack);
            }
        }
        stack.remove(taskId);
        // Added only after all its dependencies, which gives the dependencies-first order.
        order.add(taskId);
    }

    private Optional<List<String>> findCycle(String node, Set<String> visited, List<String> path) {
        // A revisit is a cycle only when the node is on the current path; a node reached before
        // along another branch, as in a diamond, gives no cycle.
        if (!visited.add(node)) {
            if (path.contains(node)) {
                ArrayList<String> cycle = new ArrayList<>(path.subList(path.indexOf(node), path.size()));
                cycle.add(node);
                return Optional.of(cycle);
            }
            return Optional.empty();
        }
        path.add(node);
        Set<String> deps = dependencies.get(node);
        if (deps != null) {
            for (String dep : deps) {
                // Each branch gets its own copy of the path, so siblings do not see each other's
                // nodes and nothing has to be unwound afterwards.
                Optional<List<String>> result = findCycle(dep, visited, new ArrayList<>(path));
                if (result.isPresent()) return result;
            }
        }
        return Optional.empty();
    }
}
