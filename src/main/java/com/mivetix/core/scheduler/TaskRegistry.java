/*
 * Stores task definitions by id and keeps two lookups in step with them: id to owner subsystem,
 * and namespace to the set of ids it holds. register writes all three maps and unregister removes
 * from all three. Queries either use an index or scan a map, and list and set results are
 * immutable copies, so later changes do not show in them.
 */
package com.mivetix.core.scheduler;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of all registered tasks.
 * Provides task lookup and management.
 */
public class TaskRegistry {

    private final Map<String, TaskScheduler.TaskDefinition> definitions = new ConcurrentHashMap<>();
    private final Map<String, String> ownership = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> namespaceIndex = new ConcurrentHashMap<>();

    /**
     * Registers a task.
     */
    public void register(String taskId, TaskScheduler.TaskDefinition definition) {
        definitions.put(taskId, definition);
        // Owner and namespace become ConcurrentHashMap values or keys, so neither may be null.
        ownership.put(taskId, definition.ownerSubsystem());

        // newKeySet gives a concurrent set, so several threads can add ids to one namespace at
        // once.
        namespaceIndex.computeIfAbsent(definition.namespace(), k -> ConcurrentHashMap.newKeySet())
            .add(taskId);
    }

    /**
     * Unregisters a task.
     */
    public boolean unregister(String taskId) {
        TaskScheduler.TaskDefinition def = definitions.remove(taskId);
        // Returns false for an unknown id and leaves the indexes untouched.
        if (def == null) return false;

        ownership.remove(taskId);
        Set<String> nsSet = namespaceIndex.get(def.namespace());
        if (nsSet != null) {
            nsSet.remove(taskId);
            // Dropping an emptied set means namespaces() lists only namespaces that still hold a
            // task.
            if (nsSet.isEmpty()) {
                namespaceIndex.remove(def.namespace());
            }
        }

        return true;
    }

    /**
     * Gets a task definition.
     */
    public Optional<TaskScheduler.TaskDefinition> get(String taskId) {
        return Optional.ofNullable(definitions.get(taskId));
    }

    /**
     * Gets tasks by namespace.
     */
    public List<String> getByNamespace(String namespace) {
        // An unknown namespace yields an empty list.
        return List.copyOf(namespaceIndex.getOrDefault(namespace, Set.of()));
    }

    /**
     * Gets tasks by owner subsystem.
     */
    public List<String> getByOwner(String ownerSubsystem) {
        // Scans every ownership entry, and the result order follows the map and is not defined.
        return ownership.entrySet().stream()
            .filter(e -> e.getValue().equals(ownerSubsystem))
            .map(Map.Entry::getKey)
            .toList();
    }

    /**
     * Gets tasks by execution type.
     */
    public List<String> getByExecutionType(String executionType) {
        return definitions.entrySet().stream()
            .filter(e -> e.getValue().executionType().equals(executionType))
            .map(Map.Entry::getKey)
            .toList();
    }

    /**
     * Whether task exists.
     */
    public boolean contains(String taskId) {
        return definitions.containsKey(taskId);
    }

    /**
     * Gets registered task count.
     */
    public int size() {
        return definitions.size();
    }

    /**
     * Gets all task IDs.
     */
    public Set<String> taskIds() {
        return Set.copyOf(definitions.keySet());
    }

    /**
     * Gets namespaces.
     */
    public Set<String> namespaces() {
        return Set.copyOf(namespaceIndex.keySet());
    }

    /**
     * Clears all tasks.
     */
    public void clear() {
        definitions.clear();
        ownership.clear();
        namespaceIndex.clear();
    }
}
