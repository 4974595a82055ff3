package com.mivetix.core.resource;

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
 * Diagnostics and metrics tracking for the asset resource management system.
 *
 * <p>Collects counters for cache hits/misses, load successes/failures,
 * corruption detections, reloads, timing metrics, and byte throughput.
 * Provides snapshot export.</p>
 */
public class AssetDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(AssetDiagnostics.class);

    private final AtomicLong totalLoadRequests = new AtomicLong();
    private final AtomicLong cacheHits = new AtomicLong();
    private final AtomicLong cacheMisses = new AtomicLong();
    private final AtomicLong loadSuccesses = new AtomicLong();
    private final AtomicLong loadFailures = new AtomicLong();
    private final AtomicLong corruptionsDetected = new AtomicLong();
    private final AtomicLong reloadsPerformed = new AtomicLong();

    private final Map<String, AtomicInteger> errorCounts = new ConcurrentHashMap<>();
    private final Map<Instant, String> eventLog = new ConcurrentHashMap<>();
    private final Map<String, Long> loadTimes = new ConcurrentHashMap<>();

    private volatile long totalBytesLoaded;

    /**
     * Creates a diagnostics tracker.
     */
    public AssetDiagnostics() {
    }

    /**
     * Records a cache hit for an asset.
     *
     * @param assetId the asset identifier
     */
    public void recordCacheHit(String assetId) {
        cacheHits.incrementAndGet();
        recordEvent("cache_hit", assetId);
    }

    /**
     * Records a cache miss for an asset.
     *
     * @param assetId the asset identifier
     */
    public void recordCacheMiss(String assetId) {
        cacheMisses.incrementAndGet();
        totalLoadRequests.incrementAndGet();
        recordEvent("cache_miss", assetId);
    }

    /**
     * Records a successful load.
     *
     * @param assetId the asset identifier
     */
    public void recordLoadSuccess(String assetId) {
        loadSuccesses.incrementAndGet();
    }

    /**
     * Records a failed load.
     *
     * @param assetId the asset identifier
     */
    public void recordLoadFailure(String assetId) {
        loadFailures.incrementAndGet();
        errorCounts.computeIfAbsent("load_failure", k -> new AtomicInteger()).incrementAndGet();
        recordEvent("load_failure", assetId);
    }

    /**
     * Records a missing asset detection.
     *
     * @param assetId the asset identifier
     */
    public void recordMissingAsset(String assetId) {
        errorCounts.computeIfAbsent("missing_asset", k -> new AtomicInteger()).incrementAndGet();
        recordEvent("missing_asset", assetId);
    }

    /**
     * Records a corruption detection.
     *
     * @param assetId the asset identifier
     */
    public void recordCorruption(String assetId) {
        corruptionsDetected.incrementAndGet();
        errorCounts.computeIfAbsent("corruption", k -> new AtomicInteger()).incrementAndGet();
        recordEvent("corruption", assetId);
    }

    /**
     * Records a reload operation.
     *
     * @param assetId the asset identifier
     */
    public void recordReload(String assetId) {
        reloadsPerformed.incrementAndGet();
        recordEvent("reload", assetId);
    }

    /**
     * Records an unload operation.
     *
     * @param assetId the asset identifier
     */
    public void recordUnload(String assetId) {
        recordEvent("unload", assetId);
    }

    /**
     * Records the load time for an asset.
     *
     * @param assetId the asset identifier
     * @param millis  load duration in milliseconds
     */
    public void recordLoadTime(String assetId, long millis) {
        loadTimes.put(assetId, millis);
    }

    /**
     * Records bytes loaded.
     *
     * @param bytes number of bytes
     */
    public void recordBytesLoaded(long bytes) {
        totalBytesLoaded += bytes;
    }

    /**
     * Builds a diagnostic snapshot of current metrics and logs it.
     *
     * @param reason description of the snapshot reason
     */
    public void recordSnapshot(String reason) {
        DiagnosticSnapshot snapshot = new DiagnosticSnapshot(
            totalLoadRequests.get(),
            cacheHits.get(),
            cacheMisses.get(),
            loadSuccesses.get(),
            loadFailures.get(),
            corruptionsDetected.get(),
            reloadsPerformed.get(),
            totalBytesLoaded,
            Map.copyOf(errorCounts).entrySet().stream()
                .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), HashMap::putAll),
            Instant.now()
        );
        log.info("Diagnostic snapshot [{}]: hits={}, misses={}, failures={}",
            reason, snapshot.cacheHits, snapshot.cacheMisses, snapshot.loadFailures);
    }

    /**
     * Returns the current diagnostic snapshot.
     *
     * @return snapshot of all metrics
     */
    public DiagnosticSnapshot getSnapshot() {
        return new DiagnosticSnapshot(
            totalLoadRequests.get(),
            cacheHits.get(),
            cacheMisses.get(),
            loadSuccesses.get(),
            loadFailures.get(),
            corruptionsDetected.get(),
            reloadsPerformed.get(),
            totalBytesLoaded,
            Map.copyOf(errorCounts).entrySet().stream()
                .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().get()), HashMap::putAll),
            Instant.now()
        );
    }

    /**
     * Returns total load requests.
     *
     * @return request count
     */
    public long totalLoadRequests() {
        return totalLoadRequests.get();
    }

    /**
     * Returns total cache hits.
     *
     * @return hit count
     */
    public long cacheHits() {
        return cacheHits.get();
    }

    /**
     * Returns total cache misses.
     *
     * @return miss count
     */
    public long cacheMisses() {
        return cacheMisses.get();
    }

    /**
     * Returns total load successes.
     *
     * @return success count
     */
    public long loadSuccesses() {
        return loadSuccesses.get();
    }

    /**
     * Returns total load failures.
     *
     * @return failure count
     */
    public long loadFailures() {
        return loadFailures.get();
    }

    /**
     * Returns total corruption detections.
     *
     * @return corruption count
     */
    public long corruptionsDetected() {
        return corruptionsDetected.get();
    }

    /**
     * Returns total reloads performed.
     *
     * @return reload count
     */
    public long reloadsPerformed() {
        return reloadsPerformed.get();
    }

    /**
     * Returns total bytes loaded.
     *
     * @return byte count
     */
    public long totalBytesLoaded() {
        return totalBytesLoaded;
    }

    /**
     * Resets all diagnostic counters.
     */
    public void reset() {
        totalLoadRequests.set(0);
        cacheHits.set(0);
        cacheMisses.set(0);
        loadSuccesses.set(0);
        loadFailures.set(0);
        corruptionsDetected.set(0);
        reloadsPerformed.set(0);
        totalBytesLoaded = 0;
        errorCounts.clear();
        eventLog.clear();
        loadTimes.clear();
    }

    private void recordEvent(String type, String assetId) {
        eventLog.put(Instant.now(), type + ":" + assetId);
        // Drop the oldest event once the log exceeds its cap
        if (eventLog.size() > 10000) {
            Optional<Instant> oldest = eventLog.keySet().stream().min(Comparator.naturalOrder());
            oldest.ifPresent(eventLog::remove);
        }
    }

    /**
     * Immutable snapshot of diagnostic metrics.
     *
     * @param totalLoadRequests   total load requests
     * @param cacheHits           number of cache hits
     * @param cacheMisses         number of cache misses
     * @param loadSuccesses       successful loads
     * @param loadFailures        failed loads
     * @param corruptionsDetected corruption count
     * @param reloadsPerformed    reload count
     * @param totalBytesLoaded    total bytes loaded
     * @param errorCounts         per-error-type counts
     * @param timestamp           snapshot timestamp
     */
    public record DiagnosticSnapshot(long totalLoadRequests, long cacheHits, long cacheMisses,
                                     long loadSuccesses, long loadFailures,
                                     long corruptionsDetected, long reloadsPerformed,
                                     long totalBytesLoaded, Map<String, Integer> errorCounts,
                                     Instant timestamp) {
    }
}
