package com.mivetix.core.scheduler.task;

import java.util.concurrent.atomic.AtomicBoolean;

/** A submitted task's shared state: once cancelled, an executor that has not yet started the task skips it. */
public class TaskContext {

    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    /** Asks that the task not run. */
    public void cancel() {
        cancelled.set(true);
    }

    /** True once {@link #cancel()} has been called. */
    public boolean isCancelled() {
        return cancelled.get();
    }
}
