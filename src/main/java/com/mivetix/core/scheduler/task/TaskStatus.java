package com.mivetix.core.scheduler.task;

/**
 * Lifecycle states of a scheduled task.
 */
public enum TaskStatus { PENDING, RUNNING, COMPLETED, FAILED, CANCELLED }
