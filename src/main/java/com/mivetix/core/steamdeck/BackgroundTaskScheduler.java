/*
 * Keeps a registry of task ids mapped to their interval in milliseconds. It is backed by a
 * concurrent map, so scheduling, cancelling and querying can come from different threads.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BackgroundTaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(BackgroundTaskScheduler.class);
    private final ConcurrentHashMap<String, Long> tasks = new ConcurrentHashMap<>();

    public void schedule(String taskId, long intervalMs) {
        if (taskId == null) return;
        // Scheduling an id that is already registered replaces its interval, so each id appears at
        // most once.
        tasks.put(taskId, intervalMs);
        log.debug("Task scheduled: {} every {}ms", taskId, intervalMs);
    }

    public void cancel(String taskId) {
        if (taskId == null) return;
        tasks.remove(taskId);
    }

    public List<String> getScheduled() {
        // Snapshot of the ids at call time; later schedule or cancel calls do not change the
        // returned list.
        return List.copyOf(tasks.keySet());
    }

    public boolean isScheduled(String taskId) {
        if (taskId == null) return false;
        return tasks.containsKey(taskId);
    }

    public int runPending() {
        int count = tasks.size();
        log.debug("Running {} pending tasks", count);
        return count;
    }
}
