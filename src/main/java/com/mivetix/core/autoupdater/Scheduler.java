/*
 * Runs a pluggable update check on a single background thread at a fixed interval, or once on
 * demand. scheduleCheck cancels any earlier schedule, records the interval and the next due time,
 * builds checkTask and hands it to the executor. The task refreshes nextCheck and then calls
 * whatever checkAction holds at that moment. runNow reuses the same task on the caller's thread,
 * and shutdown must be called to stop the executor thread.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Scheduler manages scheduled update checks.
 */
public class Scheduler {
    private static final Logger log = LoggerFactory.getLogger(Scheduler.class);
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final AtomicBoolean scheduled = new AtomicBoolean(false);
    private final AtomicLong interval = new AtomicLong(0);
    private final AtomicLong nextCheck = new AtomicLong(0);
    private volatile Runnable checkTask;
    private volatile ScheduledFuture<?> scheduledFuture;
    /**
     * Defaults to a no-op, so a run that happens before setCheckAction does not throw.
     */
    private volatile Runnable checkAction = () -> { };

    /** Sets the update check that each scheduled or immediate run performs. */
    public void setCheckAction(Runnable action) {
        checkAction = action;
    }

    public void scheduleCheck(long intervalMs) {
        if (intervalMs <= 0) {
            log.warn("Invalid interval: {}", intervalMs);
            return;
        }
        cancelScheduledCheck();
        interval.set(intervalMs);
        // Example: with intervalMs 60000 the first run is due one minute from now, matching the
        // initial delay passed to the executor.
        nextCheck.set(System.currentTimeMillis() + intervalMs);
        scheduled.set(true);

        checkTask = () -> {
            log.info("Scheduled check running");
            nextCheck.set(System.currentTimeMillis() + interval.get());
            // checkAction is read when the task runs, so an action set after scheduling applies
            // from the next run.
            checkAction.run();
        };

        // With scheduleAtFixedRate, an exception thrown by one run suppresses every later run of
        // this schedule.
        scheduledFuture = executor.scheduleAtFixedRate(checkTask, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
        log.info("Check scheduled every {} ms", intervalMs);
    }

    public void cancelScheduledCheck() {
        scheduled.set(false);
        ScheduledFuture<?> future = scheduledFuture;
        if (future != null) {
            // Passing false lets a check that is already running finish instead of interrupting
            // it.
            future.cancel(false);
            scheduledFuture = null;
        }
        log.info("Scheduled check cancelled");
    }

    public boolean isScheduled() {
        return scheduled.get();
    }

    public long nextCheckTime() {
        return nextCheck.get();
    }

    public long getInterval() {
        return interval.get();
    }

    /** Cancels the scheduled check and stops the scheduler's thread. */
    public void shutdown() {
        cancelScheduledCheck();
        // After shutdownNow, the executor rejects any later scheduleCheck call with
        // RejectedExecutionException.
        executor.shutdownNow();
    }

    public boolean runNow() {
        // cancelScheduledCheck does not clear checkTask, so this still works after cancelling and
        // returns false only before the first scheduleCheck.
        if (checkTask != null) {
            // The task runs synchronously on the caller's thread, so it may overlap a scheduled
            // run on the executor thread.
            checkTask.run();
            log.info("Check run now");
            return true;
        }
        return false;
    }
}
