/*
 * Names the states a single workflow task record can carry.
 */
package com.mivetix.core.workflow;

public enum TaskState {
    PENDING,
    RUNNING,
    COMPLETED,
    FAILED,
    RETRYING,
    CANCELLED
}
