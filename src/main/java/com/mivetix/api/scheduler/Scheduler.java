/*
 * Declares one-shot and repeating work timed in TimeUnit delays, in game ticks or in rendered
 * frames, each returning a Task handle for cancelling, plus immediate hand-off to a plain,
 * main-thread, render or async executor, a cancel-all and a count of pending tasks.
 */
package com.mivetix.api.scheduler;

import java.util.concurrent.TimeUnit;

/** Timers and executors for the client. */
public interface Scheduler {
    Task schedule(Runnable runnable, long delay, TimeUnit unit);

    Task schedule(Runnable runnable, long delay, long interval, TimeUnit unit);

    Task scheduleAtTick(Runnable runnable, long delayTicks);

    Task scheduleAtTick(Runnable runnable, long delayTicks, long intervalTicks);

    Task scheduleOnRender(Runnable runnable);

    Task scheduleOnFrame(Runnable runnable, int intervalFrames);

    void execute(Runnable runnable);

    void executeOnMain(Runnable runnable);

    void executeOnRender(Runnable runnable);

    void executeAsync(Runnable runnable);

    void cancelAll();

    int pendingTasks();
}
