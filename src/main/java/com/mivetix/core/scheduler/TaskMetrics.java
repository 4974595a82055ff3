/*
 * Keeps running totals of task outcomes and execution time in atomics, plus the latest timing per
 * task id, and derives a success rate and an average from them. getSnapshot copies all values
 * along with the time of the last reset; reset zeroes everything and moves that time forward.
 */
package com.mivetix.core.scheduler;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Metrics for task scheduler.
 * Tracks execution statistics.
 */
public class TaskMetrics {

    private final AtomicLong submissions = new AtomicLong();
    private final AtomicLong completions = new AtomicLong();
    private final AtomicLong failures = new AtomicLong();
    private final AtomicLong cancellations = new AtomicLong();
    private final AtomicLong timeouts = new AtomicLong();
    private final AtomicLong totalExecutionTimeMs = new AtomicLong();

    private final Map<String, Long> taskTimings = new ConcurrentHashMap<>();
    /**
     * Starts at construction time and is moved only by reset.
     */
    private volatile Instant lastReset = Instant.now();

    public void recordSubmission(String taskId) {
        submissions.incrementAndGet();
    }

    public void recordCompletion(String taskId) {
        completions.incrementAndGet();
    }

    public void recordFailure(String taskId) {
        failures.incrementAndGet();
    }

    public void recordCancellation(String taskId) {
        cancellations.incrementAndGet();
    }

    public void recordTimeout(String taskId) {
        timeouts.incrementAndGet();
    }

    public void recordExecutionTime(String taskId, long millis) {
        // The map keeps only the latest time per id while the total keeps every call: timing one
        // id at 40 ms and then 60 ms leaves 60 in the map and 100 in the total.
        taskTimings.put(taskId, millis);
        totalExecutionTimeMs.addAndGet(millis);
    }

    public MetricsSnapshot getSnapshot() {
        return new MetricsSnapshot(
            submissions.get(),
            completions.get(),
            failures.get(),
            cancellations.get(),
            timeouts.get(),
            totalExecutionTimeMs.get(),
            Map.copyOf(taskTimings),
            lastReset,
            Instant.now()
        );
    }

    public double successRate() {
        long total = completions.get() + failures.get();
        // 3 completions and 1 failure give 0.75; with neither recorded the result is 1.0.
        return total == 0 ? 1.0 : (double) completions.get() / total;
    }

    public double avgExecutionTimeMs() {
        long completed = completions.get();
        // The total includes every recorded time but the divisor is completions only, e.g. 300 ms
        // over 3 completions gives 100; zero completions gives 0.
        return completed == 0 ? 0 : (double) totalExecutionTimeMs.get() / completed;
    }

    public void reset() {
        submissions.set(0);
        completions.set(0);
        failures.set(0);
        cancellations.set(0);
        timeouts.set(0);
        totalExecutionTimeMs.set(0);
        taskTimings.clear();
        lastReset = Instant.now();
    }

    public record MetricsSnapshot(
        long submissions,
        long completions,
        long failures,
        long cancellations,
        long timeouts,
        long totalExecutionTimeMs,
        Map<String, Long> taskTimings,
        Instant lastReset,
        Instant timestamp
    ) {}
}
