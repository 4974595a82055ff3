/*
 * Accumulates assistant usage totals in atomic counters and in per-model and per-skill usage maps,
 * and derives an average response time and a success rate from them. Callers feed it through the
 * record methods. getSnapshot copies the current values together with the time of the last reset.
 */
package com.mivetix.core.assistant;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AssistantMetrics {
    private final AtomicLong totalRequests = new AtomicLong();
    private final AtomicLong totalResponses = new AtomicLong();
    private final AtomicLong totalErrors = new AtomicLong();
    private final AtomicLong totalTokensProcessed = new AtomicLong();
    private final AtomicLong totalResponseTimeMs = new AtomicLong();
    /**
     * Values count calls per id; merge with Long::sum keeps concurrent updates to the same id from
     * being lost.
     */
    private final Map<String, Long> modelUsage = new ConcurrentHashMap<>();
    private final Map<String, Long> skillUsage = new ConcurrentHashMap<>();
    /**
     * Set at construction and on each reset, so snapshots show when the current counting period
     * began.
     */
    private volatile Instant lastReset = Instant.now();

    public void recordRequest() { totalRequests.incrementAndGet(); }
    public void recordResponse() { totalResponses.incrementAndGet(); }
    public void recordError() { totalErrors.incrementAndGet(); }

    public void recordTokensProcessed(long count) { totalTokensProcessed.addAndGet(count); }

    public void recordResponseTime(long millis) { totalResponseTimeMs.addAndGet(millis); }

    public void recordModelUsage(String modelId) { modelUsage.merge(modelId, 1L, Long::sum); }

    public void recordSkillUsage(String skillId) { skillUsage.merge(skillId, 1L, Long::sum); }

    public MetricsSnapshot getSnapshot() {
        return new MetricsSnapshot(
            totalRequests.get(),
            totalResponses.get(),
            totalErrors.get(),
            totalTokensProcessed.get(),
            totalResponseTimeMs.get(),
            Map.copyOf(modelUsage),
            Map.copyOf(skillUsage),
            lastReset,
            Instant.now()
        );
    }

    /**
     * Averages over responses, not requests: 3 responses totaling 450 ms give 150.0, and with none
     * recorded it returns 0.
     */
    public double avgResponseTimeMs() {
        long total = totalResponses.get();
        return (total == 0) ? 0 : (double) totalResponseTimeMs.get() / total;
    }

    /**
     * Errors are subtracted from requests: 10 requests and 2 errors give 0.8, and no requests give
     * 1.0.
     */
    public double successRate() {
        long total = totalRequests.get();
        return (total == 0) ? 1.0 : (double) (total - totalErrors.get()) / total;
    }

    public void reset() {
        totalRequests.set(0);
        totalResponses.set(0);
        totalErrors.set(0);
        totalTokensProcessed.set(0);
        totalResponseTimeMs.set(0);
        modelUsage.clear();
        skillUsage.clear();
        lastReset = Instant.now();
    }

    public record MetricsSnapshot(
        long totalRequests,
        long totalResponses,
        long totalErrors,
        long totalTokensProcessed,
        long totalResponseTimeMs,
        Map<String, Long> modelUsage,
        Map<String, Long> skillUsage,
        Instant lastReset,
        Instant timestamp
    ) {}
}
