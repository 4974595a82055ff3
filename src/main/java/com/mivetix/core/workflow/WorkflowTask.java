/*
 * Immutable task record; each state change returns a copy that keeps id, name, action, limit and
 * creation time.
 */
package com.mivetix.core.workflow;

import java.time.Instant;

public record WorkflowTask(
    String taskId,
    String name,
    String action,
    TaskState state,
    int retryCount,
    int maxRetries,
    Instant created
) {
    public WorkflowTask withState(TaskState newState) {
        return new WorkflowTask(taskId, name, action, newState, retryCount, maxRetries, created);
    }

    public WorkflowTask incrementRetry() {
        return new WorkflowTask(taskId, name, action, TaskState.RETRYING,
            retryCount + 1, maxRetries, created);
    }

    public boolean canRetry() {
        // True while fewer retries than the limit have been used; at retryCount equal to
        // maxRetries no further retry happens.
        return retryCount < maxRetries;
    }
}
