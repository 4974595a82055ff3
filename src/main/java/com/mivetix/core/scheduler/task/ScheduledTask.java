/*
 * Pairs a ScheduledFuture with a status that callers set through setStatus, starting at PENDING.
 * Running state requires both that the future is not done and that the status is RUNNING. markRun
 * stamps the last run in epoch milliseconds.
 */
package com.mivetix.core.scheduler.task;

import com.mivetix.api.scheduler.Task;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A scheduled future task.
 */
public class ScheduledTask implements Task {
    private final String id;
    private final ScheduledFuture<?> future;
    private final boolean repeating;
    private final AtomicReference<TaskStatus> status;
    private volatile long lastRunTime;

    public ScheduledTask(String id, ScheduledFuture<?> future, boolean repeating) {
        this.id = id;
        this.future = future;
        this.repeating = repeating;
        this.status = new AtomicReference<>(TaskStatus.PENDING);
    }

    @Override public String id() { return id; }
    @Override public boolean isCancelled() { return status.get() == TaskStatus.CANCELLED; }
    @Override public boolean isRunning() { return !future.isDone() && status.get() == TaskStatus.RUNNING; }
    /**
     * The status becomes CANCELLED even if the future cannot be cancelled, and the return value
     * reports only the future's result. Passing false means a run already in progress is not
     * interrupted.
     */
    @Override public boolean cancel() { status.set(TaskStatus.CANCELLED); return future.cancel(false); }

    public boolean isRepeating() { return repeating; }
    public TaskStatus status() { return status.get(); }
    public void setStatus(TaskStatus newStatus) { status.set(newStatus); }
    public long lastRunTime() { return lastRunTime; }
    public void markRun() { this.lastRunTime = System.currentTimeMillis(); }
}
