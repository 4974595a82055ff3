/*
 * Keeps samples per metric id in memory and tracks an estimated byte total at a flat 256 bytes per
 * sample. When a store pushes the total past the cap, whole metrics are evicted until the total
 * fits again. Eviction starts with the metric whose last-stored sample has the oldest timestamp.
 * Reads return new lists rather than the live ones.
 */
package com.mivetix.core.monitoring;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory storage for metric samples with a maximum storage size
 * and automatic pruning.
 */
public class MetricsStorage {

    private static final Logger log = LoggerFactory.getLogger(MetricsStorage.class);

    private final Map<String, List<MetricSample>> storage = new ConcurrentHashMap<>();
    /**
     * At 256 bytes per sample the 10 MB cap allows 40,960 samples; storing the next one triggers
     * pruning.
     */
    private volatile long maxStorageBytes = 10 * 1024 * 1024; // 10 MB default
    private volatile long currentBytes = 0;

    public void store(MetricSample sample) {
        storage.computeIfAbsent(sample.metricId(), k -> new CopyOnWriteArrayList<>()).add(sample);
        currentBytes += estimateSize(sample);
        if (currentBytes > maxStorageBytes) {
            prune();
        }
    }

    public List<MetricSample> getSamples(String metricId) {
        return List.copyOf(storage.getOrDefault(metricId, List.of()));
    }

    public List<MetricSample> getAllSamples() {
        return storage.values().stream().flatMap(Collection::stream).toList();
    }

    public void clear(String metricId) {
        List<MetricSample> removed = storage.remove(metricId);
        if (removed != null) {
            // Uses the same 256-byte figure as the estimate, so the total drops by exactly what
            // those samples added.
            currentBytes -= removed.size() * 256L;
        }
    }

    public void clearAll() {
        storage.clear();
        currentBytes = 0;
    }

    public long count(String metricId) {
        return storage.getOrDefault(metricId, List.of()).size();
    }

    public long totalCount() {
        return storage.values().stream().mapToLong(List::size).sum();
    }

    public long storageBytes() {
        return currentBytes;
    }

    private long estimateSize(MetricSample sample) {
        return 256; // ~256 bytes per sample
    }

    private void prune() {
        // Remove oldest metrics first
        List<Map.Entry<String, List<MetricSample>>> entries = new ArrayList<>(storage.entrySet());
        // Sorts newest-first by each metric's last-stored sample timestamp, so the end of the list
        // holds the metric whose last sample is oldest.
        entries.sort((a, b) -> Long.compare(
                b.getValue().get(b.getValue().size() - 1).timestamp().toEpochMilli(),
                a.getValue().get(a.getValue().size() - 1).timestamp().toEpochMilli()));

        while (currentBytes > maxStorageBytes && !entries.isEmpty()) {
            // Eviction removes a whole metric, not single samples, so overrunning the cap by one
            // sample can free thousands of samples at once.
            var oldest = entries.remove(entries.size() - 1);
            var removed = storage.remove(oldest.getKey());
            if (removed != null) {
                currentBytes -= removed.size() * 256;
            }
        }
        log.debug("Storage pruned, current size: {} bytes", currentBytes);
    }
}
