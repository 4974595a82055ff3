package com.mivetix.core.workflow;

public enum WorkflowState {
    CREATED,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED
}
