/*
 * Accumulates download counts and bytes per asset, and downloads, bytes and summed durations per
 * region, plus a global download total. The per-key counters are LongAdders created on first use.
 * recordDownload updates all of these in a single call. The readers compute sums, a top-N ranking
 * and per-region average latency on demand from the current adder values.
 */
package com.mivetix.core.cdn;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

public class DownloadTracker {

    private static final Logger log = LoggerFactory.getLogger(DownloadTracker.class);

    private final ConcurrentHashMap<String, LongAdder> downloadCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, LongAdder> bytesTransferred = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, RegionalStats> regionalStats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, LongAdder> regionalDownloads = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, LongAdder> regionalBytes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, LongAdder> regionalLatency = new ConcurrentHashMap<>();
    private final AtomicLong totalDownloads = new AtomicLong();

    public void recordDownload(String assetId, String region, long bytes, long durationMs) {
        // Null ids or regions are ignored, so they never create map keys.
        if (assetId == null || region == null) return;
        // computeIfAbsent creates at most one adder per key even when threads race on the first
        // download, so no increment lands on a discarded adder.
        downloadCounts.computeIfAbsent(assetId, k -> new LongAdder()).increment();
        bytesTransferred.computeIfAbsent(assetId, k -> new LongAdder()).add(bytes);
        regionalDownloads.computeIfAbsent(region, k -> new LongAdder()).increment();
        regionalBytes.computeIfAbsent(region, k -> new LongAdder()).add(bytes);
        regionalLatency.computeIfAbsent(region, k -> new LongAdder()).add(durationMs);
        totalDownloads.incrementAndGet();
        log.info("Recorded download for {} in region {} ({} bytes)", assetId, region, bytes);
    }

    public long getDownloadCount(String assetId) {
        if (assetId == null) return 0;
        LongAdder count = downloadCounts.get(assetId);
        return count == null ? 0 : count.sum();
    }

    public long getBytesTransferred(String assetId) {
        if (assetId == null) return 0;
        LongAdder bytes = bytesTransferred.get(assetId);
        return bytes == null ? 0 : bytes.sum();
    }

    /**
     * Ranks assets by their current counts in descending order; ties have no defined order, and a
     * negative limit is clamped to 0, which gives an empty list.
     */
    public List<String> getTopAssets(int limit) {
        return downloadCounts.entrySet().stream()
            .sorted(Map.Entry.<String, LongAdder>comparingByValue(
                Comparator.comparingLong(LongAdder::sum)).reversed())
            .limit(Math.max(0, limit))
            .map(Map.Entry::getKey)
            .toList();
    }

    public Map<String, RegionalStats> getRegionalStats() {
        HashMap<String, RegionalStats> result = new HashMap<>();
        for (String region : regionalDownloads.keySet()) {
            long downloads = regionalDownloads.get(region).sum();
            long bytes = regionalBytes.get(region).sum();
            long totalLatency = regionalLatency.get(region).sum();
            // Mean duration per download, with a zero guard; for example, durations of 100 and 300
            // ms over 2 downloads give 200.0.
            double avgLatency = downloads == 0 ? 0.0 : (double) totalLatency / downloads;
            result.put(region, new RegionalStats(region, downloads, bytes, avgLatency));
        }
        // Returns an unmodifiable copy, so the caller gets a fixed snapshot.
        return Map.copyOf(result);
    }

    public long getTotalDownloads() {
        return totalDownloads.get();
    }
}
