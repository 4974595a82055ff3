/*
 * A handle to one scheduled job: its id, whether it repeats, is running or was cancelled, and a
 * cancel call.
 */
package com.mivetix.api.scheduler;

/** A scheduled task. */
public interface Task {
    String id();

    boolean isCancelled();

    boolean isRunning();

    boolean cancel();

    boolean isRepeating();
}
