/*
 * Accumulates scheduler event counts, failure counts per reason, the latest execution time per
 * task and a bounded log of recent events, all in atomics and concurrent maps. Each record method
 * bumps its counter and appends a timestamped entry to the event log. Snapshots read each counter
 * separately and copy the per-reason counts into a plain map, so a snapshot taken during
 * concurrent recording need not be mutually consistent. reset zeroes everything, including the
 * event log.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Diagnostics for tracking task execution patterns and failures.
 * Provides inspection tools for scheduler behavior.
 */
public class TaskDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(TaskDiagnostics.class);

    // Counters
    private final AtomicLong totalSubmissions = new AtomicLong();
    private final AtomicLong totalCompletions = new AtomicLong();
    private final AtomicLong totalFailures = new AtomicLong();
    private final AtomicLong totalCancellations = new AtomicLong();
    private final AtomicLong totalTimeouts = new AtomicLong();

    // Failure reasons
    private final Map<String, AtomicInteger> failureTypes = new ConcurrentHashMap<>();

    // Execution timing
    private final Map<String, Long> executionTimes = new ConcurrentHashMap<>();

    // Recent activity log
    private final Map<Instant, String> eventLog = new ConcurrentHashMap<>();

    /**
     * Records a task submission.
     */
    public void recordSubmission(String taskId) {
        totalSubmissions.incrementAndGet();
        recordEvent("submission", taskId);
    }

    /**
     * Records a task completion.
     */
    public void recordCompletion(String taskId) {
        totalCompletions.incrementAndGet();
        recordEvent("completion", taskId);
    }

    /**
     * Records a task failure.
     */
    public void recordFailure(String taskId, String reason) {
        totalFailures.incrementAndGet();
        // The reason becomes a ConcurrentHashMap key, so it must not be null; each distinct reason
        // gets its own counter, e.g. two "io" failures and one "timeout" give io=2, timeout=1.
        failureTypes.computeIfAbsent(reason, k -> new AtomicInteger()).incrementAndGet();
        recordEvent("failure:" + reason, taskId);
    }

    /**
     * Records a task cancellation.
     */
    public void recordCancellation(String taskId) {
        totalCancellations.incrementAndGet();
        recordEvent("cancellation", taskId);
    }

    /**
     * Records a timeout.
     */
    public void recordTimeout(String taskId) {
        totalTimeouts.incrementAndGet();
        recordEvent("timeout", taskId);
    }

    /**
     * Records execution time.
     */
    public void recordExecutionTime(String taskId, long millis) {
        // Only the latest time per task id is kept; a second call for the same id replaces the
        // first.
        executionTimes.put(taskId, millis);
    }

    /**
     * Records a diagnostic snapshot.
     */
    public void recordSnapshot(String reason) {
        // Builds the same snapshot as getSnapshot but only logs four of its fields; the snapshot
        // itself is neither returned nor stored.
        DiagnosticSnapshot snapshot = new DiagnosticSnapshot(
            totalSubmissions.get(),
            totalCompletions.get(),
            totalFailures.get(),
            totalCancellations.get(),
            totalTimeouts.get(),
            Map.copyOf(failureTypes).entrySet().stream()
                .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), HashMap::putAll),
            Instant.now()
        );

        log.info("Diagnostic snapshot [{}]: submitted={}, completed={}, failed={}",
            reason, snapshot.totalSubmissions, snapshot.totalCompletions, snapshot.totalFailures);
    }

    /**
     * Gets diagnostic snapshot.
     */
    public DiagnosticSnapshot getSnapshot() {
        // Map.copyOf fixes the set of reasons, then the collector reads each AtomicInteger into a
        // plain Integer, so later failures do not change the returned map.
        return new DiagnosticSnapshot(
            totalSubmissions.get(),
            totalCompletions.get(),
            totalFailures.get(),
            totalCancellations.get(),
            totalTimeouts.get(),
            Map.copyOf(failureTypes).entrySet().stream()
                .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), HashMap::putAll),
            Instant.now()
        );
    }

    /**
     * Total submissions.
     */
    public long totalSubmissions() {
        return totalSubmissions.get();
    }

    /**
     * Total completions.
     */
    public long totalCompletions() {
        return totalCompletions.get();
    }

    /**
     * Total failures.
     */
    public long totalFailures() {
        return totalFailures.get();
    }

    /**
     * Total cancellations.
     */
    public long totalCancellations() {
        return totalCancellations.get();
    }

    /**
     * Total timeouts.
     */
    public long totalTimeouts() {
        return totalTimeouts.get();
    }

    /**
     * Success rate.
     */
    public double successRate() {
        long total = totalCompletions.get() + totalFailures.get();
        // Cancellations and timeouts are outside the ratio: 3 completions and 1 failure give 0.75,
        // and with neither recorded the rate is 1.0.
        return total == 0 ? 1.0 : (double) totalCompletions.get() / total;
    }

    /**
     * Resets diagnostics.
     */
    public void reset() {
        totalSubmissions.set(0);
        totalCompletions.set(0);
        totalFailures.set(0);
        totalCancellations.set(0);
        totalTimeouts.set(0);
        failureTypes.clear();
        executionTimes.clear();
        eventLog.clear();
    }

    private void recordEvent(String type, String taskId) {
        // Entries are keyed by Instant.now(), so two events with an identical timestamp share one
        // key and the later text replaces the earlier.
        eventLog.put(Instant.now(), type + ":" + taskId);
        // Keep only recent events
        if (eventLog.size() > 10000) {
            Optional<Instant> oldest = eventLog.keySet().stream()
                .min(Comparator.naturalOrder());
            oldest.ifPresent(eventLog::remove);
        }
    }

    /**
     * Diagnostic snapshot.
     */
    public record DiagnosticSnapshot(
        long totalSubmissions,
        long totalCompletions,
        long totalFailures,
        long totalCancellations,
        long totalTimeouts,
        Map<String, Integer> failureTypes,
        Instant timestamp
    ) {}
}
