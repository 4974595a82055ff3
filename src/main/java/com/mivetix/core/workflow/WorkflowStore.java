/*
 * Keeps workflows in memory in a concurrent map keyed by Workflow.id(), which WorkflowEngine uses
 * for lookup by id.
 */
package com.mivetix.core.workflow;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkflowStore {
    private final Map<String, Workflow> workflows = new ConcurrentHashMap<>();

    public void add(Workflow workflow) {
        // A workflow whose id is already present replaces the earlier entry.
        workflows.put(workflow.id(), workflow);
    }

    public void remove(String workflowId) {
        workflows.remove(workflowId);
    }

    public Workflow get(String workflowId) {
        return workflows.get(workflowId);
    }

    public List<Workflow> getAll() {
        // Unmodifiable snapshot; its order is unspecified.
        return List.copyOf(workflows.values());
    }

    public int count() {
        return workflows.size();
    }

    public void clear() {
        workflows.clear();
    }
}
