/*
 * Keeps lock-free running counters for asset loading that many threads can increment at once, plus
 * the latest load time per asset. getSnapshot copies everything into an immutable record stamped
 * with the last reset time and the current time. hitRate and successRate derive ratios from the
 * live counters. reset zeroes every counter and restarts the window. Counters are read one at a
 * time, so a snapshot taken during updates can mix values from slightly different moments.
 */
package com.mivetix.core.resource;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Asset performance metrics: load timing, cache statistics, and throughput.
 */
public class AssetMetrics {

    private final AtomicLong loadRequests = new AtomicLong();
    private final AtomicLong loadSuccesses = new AtomicLong();
    private final AtomicLong loadFailures = new AtomicLong();
    private final AtomicLong cacheHits = new AtomicLong();
    private final AtomicLong cacheMisses = new AtomicLong();
    private final AtomicLong registrations = new AtomicLong();
    private final AtomicLong unloads = new AtomicLong();
    private final AtomicLong totalBytesTransferred = new AtomicLong();
    /**
     * Holds one time per asset; a second recordLoadTime for the same id overwrites the first.
     */
    private final Map<String, Long> assetLoadTimes = new ConcurrentHashMap<>();
    private volatile Instant lastReset = Instant.now();

    public void recordLoadRequest(String assetId) {
        loadRequests.incrementAndGet();
    }

    public void recordLoadSuccess(String assetId) {
        loadSuccesses.incrementAndGet();
    }

    public void recordLoadFailure(String assetId) {
        loadFailures.incrementAndGet();
    }

    public void recordCacheHit(String assetId) {
        cacheHits.incrementAndGet();
    }

    public void recordCacheMiss(String assetId) {
        cacheMisses.incrementAndGet();
    }

    public void recordRegistration(String namespace) {
        registrations.incrementAndGet();
    }

    public void recordUnload(String assetId) {
        unloads.incrementAndGet();
    }

    public void recordBytesTransferred(long bytes) {
        totalBytesTransferred.addAndGet(bytes);
    }

    public void recordLoadTime(String assetId, long millis) {
        assetLoadTimes.put(assetId, millis);
    }

    /**
     * Map.copyOf gives an immutable copy, so the snapshot is unaffected by later recordLoadTime or
     * reset calls.
     */
    public MetricsSnapshot getSnapshot() {
        return new MetricsSnapshot(
            loadRequests.get(), loadSuccesses.get(), loadFailures.get(),
            cacheHits.get(), cacheMisses.get(),
            registrations.get(), unloads.get(),
            totalBytesTransferred.get(),
            Map.copyOf(assetLoadTimes),
            lastReset, Instant.now()
        );
    }

    /**
     * Example: 3 hits and 1 miss give 3 / 4 = 0.75; with no lookups recorded it returns 0.0
     * instead of dividing by zero.
     */
    public double hitRate() {
        long total = cacheHits.get() + cacheMisses.get();
        return total == 0 ? 0.0 : (double) cacheHits.get() / total;
    }

    /**
     * Counts finished outcomes, not requests: 9 successes and 1 failure give 0.9, and 0.0 when
     * neither is recorded.
     */
    public double successRate() {
        long total = loadSuccesses.get() + loadFailures.get();
        return total == 0 ? 0.0 : (double) loadSuccesses.get() / total;
    }

    /**
     * Each counter is zeroed on its own, so a concurrent increment can land either before or after
     * its counter is reset.
     */
    public void reset() {
        loadRequests.set(0);
        loadSuccesses.set(0);
        loadFailures.set(0);
        cacheHits.set(0);
        cacheMisses.set(0);
        registrations.set(0);
        unloads.set(0);
        totalBytesTransferred.set(0);
        assetLoadTimes.clear();
        lastReset = Instant.now();
    }

    public record MetricsSnapshot(
        long loadRequests, long loadSuccesses, long loadFailures,
        long cacheHits, long cacheMisses,
        long registrations, long unloads,
        long totalBytesTransferred,
        Map<String, Long> assetLoadTimes,
        Instant lastReset, Instant timestamp
    ) {}
}
