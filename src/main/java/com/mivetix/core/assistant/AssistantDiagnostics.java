/*
 * Counts assistant requests, outcomes and error kinds in atomic counters and keeps a bounded,
 * timestamped log of recent events. Each record method bumps its own counter and appends an event.
 * recordFailure, recordModelUnavailable and recordToolFailure also tally a keyed entry in
 * errorCounts. getSnapshot and recordSnapshot read the counters one by one into a
 * DiagnosticSnapshot, so concurrent updates can land between reads. reset zeroes every counter and
 * empties the event log.
 */
package com.mivetix.core.assistant;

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

public class AssistantDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(AssistantDiagnostics.class);

    private final AtomicLong totalRequests = new AtomicLong();
    private final AtomicLong successfulResponses = new AtomicLong();
    private final AtomicLong failedResponses = new AtomicLong();
    private final AtomicLong modelUnavailableCount = new AtomicLong();
    private final AtomicLong timeoutCount = new AtomicLong();
    private final AtomicLong invalidResponseCount = new AtomicLong();
    private final AtomicLong toolFailures = new AtomicLong();
    /**
     * Keys are the failure reason as given, the fixed key model_unavailable, or tool_failure:
     * followed by the tool name.
     */
    private final Map<String, AtomicInteger> errorCounts = new ConcurrentHashMap<>();
    /**
     * Maps the instant an event was recorded to its type:detail text, capped at 10000 entries by
     * recordEvent.
     */
    private final Map<Instant, String> eventLog = new ConcurrentHashMap<>();

    public void recordRequest(String sessionId) {
        totalRequests.incrementAndGet();
        recordEvent("request", sessionId);
    }

    public void recordSuccess(String sessionId) {
        successfulResponses.incrementAndGet();
        recordEvent("success", sessionId);
    }

    public void recordFailure(String sessionId, String reason) {
        failedResponses.incrementAndGet();
        errorCounts.computeIfAbsent(reason, k -> new AtomicInteger()).incrementAndGet();
        // The event type carries the reason too, so reason quota is logged with type
        // failure:quota.
        recordEvent("failure:" + reason, sessionId);
    }

    public void recordModelUnavailable(String modelId) {
        modelUnavailableCount.incrementAndGet();
        errorCounts.computeIfAbsent("model_unavailable", k -> new AtomicInteger()).incrementAndGet();
        recordEvent("model_unavailable", modelId);
    }

    public void recordTimeout(String sessionId) {
        // Timeouts and invalid responses are counted and logged as events but add nothing to
        // errorCounts.
        timeoutCount.incrementAndGet();
        recordEvent("timeout", sessionId);
    }

    public void recordInvalidResponse(String sessionId) {
        invalidResponseCount.incrementAndGet();
        recordEvent("invalid_response", sessionId);
    }

    public void recordToolFailure(String toolName, String error) {
        toolFailures.incrementAndGet();
        errorCounts.computeIfAbsent("tool_failure:" + toolName, k -> new AtomicInteger()).incrementAndGet();
        // The detail joins the tool name and the error, so the stored text reads
        // tool_failure:name:error.
        recordEvent("tool_failure", toolName + ":" + error);
    }

    public void recordSnapshot(String reason) {
        // Builds the same snapshot as getSnapshot but only logs four of its totals; the snapshot
        // itself is neither kept nor returned.
        DiagnosticSnapshot snapshot = new DiagnosticSnapshot(
            totalRequests.get(),
            successfulResponses.get(),
            failedResponses.get(),
            modelUnavailableCount.get(),
            timeoutCount.get(),
            invalidResponseCount.get(),
            toolFailures.get(),
            Map.copyOf(errorCounts).entrySet().stream()
                .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), HashMap::putAll),
            Instant.now()
        );
        log.info("Diagnostic snapshot [{}]: requests={}, success={}, failures={}",
            reason, snapshot.totalRequests, snapshot.successfulResponses, snapshot.failedResponses);
    }

    public DiagnosticSnapshot getSnapshot() {
        // errorCounts is copied first, then each AtomicInteger is read into a plain Integer, so
        // the returned map does not change with later failures.
        return new DiagnosticSnapshot(
            totalRequests.get(),
            successfulResponses.get(),
            failedResponses.get(),
            modelUnavailableCount.get(),
            timeoutCount.get(),
            invalidResponseCount.get(),
            toolFailures.get(),
            Map.copyOf(errorCounts).entrySet().stream()
                .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), HashMap::putAll),
            Instant.now()
        );
    }

    public long totalRequests() { return totalRequests.get(); }
    public long successfulResponses() { return successfulResponses.get(); }
    public long failedResponses() { return failedResponses.get(); }
    public long modelUnavailableCount() { return modelUnavailableCount.get(); }
    public long timeoutCount() { return timeoutCount.get(); }
    public long invalidResponseCount() { return invalidResponseCount.get(); }
    public long toolFailures() { return toolFailures.get(); }

    /**
     * The rate covers recorded outcomes only, not totalRequests: 3 successes and 1 failure give
     * 0.75, and no outcomes give 1.0.
     */
    public double successRate() {
        long total = successfulResponses.get() + failedResponses.get();
        return (total == 0) ? 1.0 : (double) successfulResponses.get() / total;
    }

    public void reset() {
        totalRequests.set(0);
        successfulResponses.set(0);
        failedResponses.set(0);
        modelUnavailableCount.set(0);
        timeoutCount.set(0);
        invalidResponseCount.set(0);
        toolFailures.set(0);
        // Clearing errorCounts drops the keys as well as the counts, so a key reappears only when
        // it is recorded again.
        errorCounts.clear();
        eventLog.clear();
    }

    private void recordEvent(String type, String detail) {
        eventLog.put(Instant.now(), type + ":" + detail);
        // Only one entry, the one with the earliest instant, is removed per call, and it is found
        // by scanning every key.
        if (eventLog.size() > 10000) {
            Optional<Instant> oldest = eventLog.keySet().stream().min(Comparator.naturalOrder());
            oldest.ifPresent(eventLog::remove);
        }
    }

    public record DiagnosticSnapshot(
        long totalRequests,
        long successfulResponses,
        long failedResponses,
        long modelUnavailableCount,
        long timeoutCount,
        long invalidResponseCount,
        long toolFailures,
        Map<String, Integer> errorCounts,
        Instant timestamp
    ) {}
}
