/*
 * Holds one workflow, made of a random id, a mutable name and state, a creation time, and an
 * ordered list of task records. WorkflowTask is immutable, so a task changes by building a new
 * record and swapping it in by taskId through updateTask. getTasks hands out an unmodifiable copy,
 * so all edits go through addTask, removeTask or updateTask.
 */
package com.mivetix.core.workflow;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Workflow {
    private final String id;
    private String name;
    private WorkflowState state;
    private final List<WorkflowTask> tasks;
    private final Instant created;

    public Workflow(String name) {
        this.tasks = new ArrayList<>();
        // The random UUID is the key WorkflowStore files this workflow under.
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.state = WorkflowState.CREATED;
        this.created = Instant.now();
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkflowState state() {
        return state;
    }

    public void setState(WorkflowState state) {
        this.state = state;
    }

    public Instant created() {
        return created;
    }

    public void addTask(WorkflowTask task) {
        tasks.add(task);
    }

    public void removeTask(String taskId) {
        // Removes every task whose id matches, not just the first.
        tasks.removeIf(t -> t.taskId().equals(taskId));
    }

    public WorkflowTask getTask(String taskId) {
        // Returns the first match, or null; the engine checks for null before using it.
        return tasks.stream().filter(t -> t.taskId().equals(taskId)).findFirst().orElse(null);
    }

    public List<WorkflowTask> getTasks() {
        // List.copyOf rejects null elements, so a null passed to addTask makes this call throw.
        return List.copyOf(tasks);
    }

    public void updateTask(String taskId, WorkflowTask updated) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).taskId().equals(taskId)) {
                // Replaces every matching position; an unknown id is a silent no-op and appends
                // nothing.
                tasks.set(i, updated);
            }
        }
    }

    public int taskCount() {
        return tasks.size();
    }

    public boolean allCompleted() {
        // allMatch on an empty stream is true, so a workflow with no tasks counts as all
        // completed.
        return tasks.stream().allMatch(t -> t.state() == TaskState.COMPLETED);
    }

    public boolean hasFailed() {
        // anyMatch on an empty stream is false.
        return tasks.stream().anyMatch(t -> t.state() == TaskState.FAILED);
    }
}
