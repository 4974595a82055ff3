/*
 * Tracks each task id's status, start and end times, failure reason and outcome counts in
 * concurrent maps. A task enters through track as QUEUED and stays in tracked with its definition
 * until a mark method records a terminal status and removes it. TaskDispatcher calls markRunning,
 * recordStart and recordEnd around the action. checkTimeouts only examines tasks still in tracked
 * that have a start time, and entries in the status, time and reason maps stay until clear.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Monitors task execution and provides status tracking.
 * Tracks task state transitions, timing, and failure reasons.
 */
public class TaskMonitor {

    private static final Logger log = LoggerFactory.getLogger(TaskMonitor.class);

    private final Map<String, TaskStatus> statusMap = new ConcurrentHashMap<>();
    private final Map<String, Instant> startTimes = new ConcurrentHashMap<>();
    private final Map<String, Instant> endTimes = new ConcurrentHashMap<>();
    private final Map<String, String> failureReasons = new ConcurrentHashMap<>();
    /**
     * Holds definitions of tasks not yet in a terminal state; checkTimeouts reads timeouts from
     * here.
     */
    private final Map<String, TaskScheduler.TaskDefinition> tracked = new ConcurrentHashMap<>();

    private final AtomicInteger completedCount = new AtomicInteger();
    private final AtomicInteger failedCount = new AtomicInteger();
    private final AtomicInteger cancelledCount = new AtomicInteger();
    private volatile long totalExecutionTimeMs;

    /**
     * Task status states.
     */
    public enum TaskStatus {
        PENDING,
        QUEUED,
        RUNNING,
        COMPLETED,
        FAILED,
        CANCELLED,
        TIMED_OUT
    }

    /**
     * Tracks a task.
     */
    public void track(String taskId, TaskScheduler.TaskDefinition definition) {
        statusMap.put(taskId, TaskStatus.QUEUED);
        tracked.put(taskId, definition);
    }

    /**
     * Records task started.
     */
    public void markRunning(String taskId) {
        statusMap.put(taskId, TaskStatus.RUNNING);
    }

    /**
     * Records start time.
     */
    public void recordStart(String taskId) {
        // A retried task reuses its id, so this overwrites the earlier start time.
        startTimes.put(taskId, Instant.now());
    }

    /**
     * Records end time.
     */
    public void recordEnd(String taskId) {
        Instant end = Instant.now();
        // The end time is stored even without a start, but the duration is added only when a start
        // exists, e.g. a start at 10.000 s and an end at 10.250 s adds 250 ms.
        endTimes.put(taskId, end);

        Instant start = startTimes.get(taskId);
        if (start != null) {
            long duration = Duration.between(start, end).toMillis();
            totalExecutionTimeMs += duration;
        }
    }

    /**
     * Marks task completed.
     */
    public void markCompleted(String taskId) {
        statusMap.put(taskId, TaskStatus.COMPLETED);
        completedCount.incrementAndGet();
        tracked.remove(taskId);
    }

    /**
     * Marks task failed.
     */
    public void markFailed(String taskId, String reason) {
        statusMap.put(taskId, TaskStatus.FAILED);
        // A null reason, such as an exception without a message, is stored as an empty string
        // because ConcurrentHashMap rejects null values.
        failureReasons.put(taskId, reason != null ? reason : "");
        failedCount.incrementAndGet();
        tracked.remove(taskId);
    }

    /**
     * Marks task cancelled.
     */
    public void markCancelled(String taskId) {
        statusMap.put(taskId, TaskStatus.CANCELLED);
        cancelledCount.incrementAndGet();
        tracked.remove(taskId);
    }

    /**
     * Marks task timed out.
     */
    public void markTimedOut(String taskId) {
        // A timeout counts toward failedCount, not a separate counter, and is stored with reason
        // "timeout".
        statusMap.put(taskId, TaskStatus.TIMED_OUT);
        failureReasons.put(taskId, "timeout");
        failedCount.incrementAndGet();
        tracked.remove(taskId);
    }

    /**
     * Gets task status.
     */
    public TaskStatus getStatus(String taskId) {
        // Returns null for an id never seen or already cleared.
        return statusMap.get(taskId);
    }

    /**
     * Gets failure reason.
     */
    public Optional<String> getFailureReason(String taskId) {
        return Optional.ofNullable(failureReasons.get(taskId));
    }

    /**
     * Gets execution duration.
     */
    public Optional<Duration> getExecutionDuration(String taskId) {
        Instant start = startTimes.get(taskId);
        Instant end = endTimes.get(taskId);

        if (start != null && end != null) {
            // Needs both times, so a task still running or never started yields empty.
            return Optional.of(Duration.between(start, end));
        }

        return Optional.empty();
    }

    /**
     * Checks for timeout tasks.
     */
    public void checkTimeouts() {
        Instant now = Instant.now();
        // ConcurrentHashMap iteration tolerates markTimedOut removing entries during the loop;
        // marking changes only the recorded state, and the action keeps running.
        for (Map.Entry<String, TaskScheduler.TaskDefinition> entry : tracked.entrySet()) {
            TaskScheduler.TaskDefinition def = entry.getValue();
            Instant start = startTimes.get(entry.getKey());

            // A timeoutMs of zero or less disables the check; with 500 ms, a task started 501 ms
            // ago is marked and one started exactly 500 ms ago is not.
            if (start != null && def.timeoutMs() > 0) {
                long elapsed = Duration.between(start, now).toMillis();
                if (elapsed > def.timeoutMs()) {
                    log.warn("Task timed out: {} ({}ms)", entry.getKey(), def.timeoutMs());
                    markTimedOut(entry.getKey());
                }
            }
        }
    }

    /**
     * Gets completed count.
     */
    public int completedCount() {
        return completedCount.get();
    }

    /**
     * Gets failed count.
     */
    public int failedCount() {
        return failedCount.get();
    }

    /**
     * Gets cancelled count.
     */
    public int cancelledCount() {
        return cancelledCount.get();
    }

    /**
     * Gets total execution time.
     */
    public long totalExecutionTimeMs() {
        return totalExecutionTimeMs;
    }

    /**
     * Gets active task count.
     */
    public int activeCount() {
        // Counts RUNNING and QUEUED statuses across every id recorded since the last clear.
        return (int) statusMap.values().stream()
            .filter(s -> s == TaskStatus.RUNNING || s == TaskStatus.QUEUED)
            .count();
    }

    /**
     * Clears all tracking data.
     */
    public void clear() {
        statusMap.clear();
        startTimes.clear();
        endTimes.clear();
        failureReasons.clear();
        tracked.clear();
        completedCount.set(0);
        failedCount.set(0);
        cancelledCount.set(0);
        totalExecutionTimeMs = 0;
    }
}
