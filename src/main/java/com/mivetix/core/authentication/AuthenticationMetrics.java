/*
 * Accumulates login timing, the token refresh count, per-provider usage and a peak
 * concurrent-session count in atomic fields, so record calls can come from many threads. snapshot
 * gathers the current values, with providerUsage copied into a fresh map. The concurrent count
 * rises in recordConcurrentSession and falls in recordSessionEnded, and only its peak is reported.
 */
package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects authentication metrics: duration, token refreshes,
 * provider usage, and concurrent sessions.
 */
public class AuthenticationMetrics {

    public record MetricsSnapshot(
            long totalAuthDuration,
            long totalTokenRefreshes,
            double avgDurationMs,
            Map<String, Long> providerUsage,
            int maxConcurrent
    ) {}

    private static final Logger log = LoggerFactory.getLogger(AuthenticationMetrics.class);

    private final AtomicLong totalDuration = new AtomicLong();
    /**
     * Number of duration samples, used as the divisor in averageAuthDurationMs.
     */
    private final AtomicLong durationCount = new AtomicLong();
    private final AtomicLong tokenRefreshes = new AtomicLong();
    private final ConcurrentHashMap<String, AtomicLong> providerUsage = new ConcurrentHashMap<>();
    /**
     * Highest value currentConcurrent has reached; it never decreases, even when sessions end.
     */
    private final AtomicInteger maxConcurrent = new AtomicInteger();
    private final AtomicInteger currentConcurrent = new AtomicInteger();

    public void recordAuthDuration(long millis) {
        totalDuration.addAndGet(millis);
        durationCount.incrementAndGet();
        log.debug("Recorded auth duration: {}ms", millis);
    }

    public void recordTokenRefresh() {
        tokenRefreshes.incrementAndGet();
    }

    public void recordProviderUsage(String provider) {
        if (provider == null) return;
        // computeIfAbsent creates the counter once per provider, so concurrent first uses share
        // one counter.
        providerUsage.computeIfAbsent(provider, k -> new AtomicLong()).incrementAndGet();
    }

    public void recordConcurrentSession() {
        int current = currentConcurrent.incrementAndGet();
        int max;
        do {
            max = maxConcurrent.get();
        } while (current > max && !maxConcurrent.compareAndSet(max, current));
    }

    /** Counts a session as ended, so the concurrent count goes down (not below 0). */
    public void recordSessionEnded() {
        currentConcurrent.updateAndGet(c -> Math.max(0, c - 1));
    }

    public long totalAuthDuration() {
        return totalDuration.get();
    }

    public long totalTokenRefreshes() {
        return tokenRefreshes.get();
    }

    public double averageAuthDurationMs() {
        long count = durationCount.get();
        // For example, 300 ms over 4 samples gives 75.0; with no samples it returns 0.0 instead of
        // dividing by zero.
        return count == 0 ? 0.0 : (double) totalDuration.get() / count;
    }

    public Map<String, Long> providerUsage() {
        // Copies the counts into a new mutable map, so later updates do not change the returned
        // values.
        Map<String, Long> result = new java.util.HashMap<>();
        providerUsage.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public int maxConcurrentSessions() {
        return maxConcurrent.get();
    }

    public MetricsSnapshot snapshot() {
        return new MetricsSnapshot(
                totalDuration.get(),
                tokenRefreshes.get(),
                averageAuthDurationMs(),
                providerUsage(),
                maxConcurrent.get()
        );
    }
}
