/*
 * Keeps an in-memory table from task id to its earliest begin time in milliseconds; scheduling
 * adds or replaces an entry, and cancelling or completing removes it.
 */
package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local stub for iOS background task scheduling.
 * Keeps scheduled tasks and their earliest begin times in memory.
 */
public class BackgroundTaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(BackgroundTaskScheduler.class);
    /**
     * The stored time is only kept; nothing here reads it back or starts a task when it arrives.
     */
    private final ConcurrentHashMap<String, Long> tasks = new ConcurrentHashMap<>();

    public void scheduleTask(String taskId, long earliestBeginMs) {
        if (taskId == null) return;
        // Scheduling an id again replaces its earlier time, so there is one entry per id.
        tasks.put(taskId, earliestBeginMs);
        log.debug("Task scheduled: {} at {}", taskId, earliestBeginMs);
    }

    public void cancelTask(String taskId) {
        if (taskId == null) return;
        tasks.remove(taskId);
    }

    public List<String> getScheduledTasks() {
        return List.copyOf(tasks.keySet());
    }

    public boolean isTaskScheduled(String taskId) {
        if (taskId == null) return false;
        return tasks.containsKey(taskId);
    }

    public void setTaskCompleted(String taskId) {
        if (taskId != null) tasks.remove(taskId);
    }

    public int pendingTaskCount() {
        return tasks.size();
    }
}
