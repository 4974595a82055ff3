/*
 * Drives workflows held in a WorkflowStore. It creates and registers them, appends PENDING tasks,
 * and moves workflow and task states on start, complete, fail and cancel calls. Each call first
 * looks the workflow up by id and does nothing when it is absent (addTask returns null); task
 * calls likewise skip unknown task ids. Task changes replace the immutable record through
 * Workflow.updateTask, and completing or exhausting a task can also change the workflow's own
 * state.
 */
package com.mivetix.core.workflow;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.UUID;

public class WorkflowEngine {
    private static final Logger log = LoggerFactory.getLogger(WorkflowEngine.class);

    private final WorkflowStore store;

    public WorkflowEngine(WorkflowStore store) {
        this.store = store;
    }

    public Workflow createWorkflow(String name) {
        Workflow wf = new Workflow(name);
        // Stored before returning so later id-based calls can find it.
        store.add(wf);
        log.info("Workflow created: {}", name);
        return wf;
    }

    public WorkflowTask addTask(String workflowId, String name, String action, int maxRetries) {
        Workflow wf = store.get(workflowId);
        if (wf == null) return null;
        // Retry count starts at 0; maxRetries 0 makes the first failure final.
        WorkflowTask task = new WorkflowTask(UUID.randomUUID().toString(), name, action,
                TaskState.PENDING, 0, maxRetries, Instant.now());
        wf.addTask(task);
        log.info("Task added to {}: {}", wf.name(), name);
        return task;
    }

    public void startWorkflow(String workflowId) {
        Workflow wf = store.get(workflowId);
        if (wf != null) {
            wf.setState(WorkflowState.RUNNING);
            log.info("Workflow started: {}", wf.name());
        }
    }

    public void completeTask(String workflowId, String taskId) {
        Workflow wf = store.get(workflowId);
        if (wf != null) {
            WorkflowTask t = wf.getTask(taskId);
            if (t != null) {
                wf.updateTask(taskId, t.withState(TaskState.COMPLETED));
                log.info("Task completed: {}", t.name());
                // Checked after the record is replaced, so the just-completed task counts toward
                // the result.
                if (wf.allCompleted()) {
                    wf.setState(WorkflowState.COMPLETED);
                    log.info("Workflow completed: {}", wf.name());
                }
            }
        }
    }

    public void failTask(String workflowId, String taskId) {
        Workflow wf = store.get(workflowId);
        if (wf != null) {
            WorkflowTask t = wf.getTask(taskId);
            if (t != null) {
                // With maxRetries 2, the first failure moves retryCount from 0 to 1 (RETRYING) and
                // the second from 1 to 2. On the third failure canRetry is false, so the task and
                // workflow become FAILED.
                if (t.canRetry()) {
                    wf.updateTask(taskId, t.incrementRetry());
                    // t is the record from before the update, so retryCount()+1 equals the new
                    // count.
                    log.info("Task retrying: {} (attempt {})", t.name(), t.retryCount() + 1);
                } else {
                    wf.updateTask(taskId, t.withState(TaskState.FAILED));
                    wf.setState(WorkflowState.FAILED);
                    log.warn("Task failed: {}", t.name());
                }
            }
        }
    }

    public void cancelWorkflow(String workflowId) {
        Workflow wf = store.get(workflowId);
        if (wf != null) {
            wf.setState(WorkflowState.CANCELLED);
            // Walks a snapshot and replaces each task by id, so every task becomes CANCELLED
            // whatever its prior state, completed ones included.
            wf.getTasks().forEach(t -> wf.updateTask(t.taskId(), t.withState(TaskState.CANCELLED)));
            log.info("Workflow cancelled: {}", wf.name());
        }
    }
}
