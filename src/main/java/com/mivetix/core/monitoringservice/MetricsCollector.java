/*
 * Records metric values by name in two places: an append-only history of single-sample entries and
 * a latest-value map. Every accepted record adds to a running count. Queries read the newest
 * entry, the latest value or a trailing slice of the history. Clearing a name drops its history
 * and latest value but leaves the total count unchanged.
 */
package com.mivetix.core.monitoringservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MetricsCollector {

    private final Map<String, List<AggregatedMetric>> metrics = new ConcurrentHashMap<>();
    private final Map<String, Double> latestValues = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong(0);

    public void record(String name, double value, Map<String, String> labels) {
        if (name == null) return;
        long now = System.currentTimeMillis();
        // Each value becomes its own entry with period "realtime" and a sample count of 1.
        AggregatedMetric metric = new AggregatedMetric(name, "realtime", value, 1, now);
        metrics.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(metric);
        latestValues.put(name, value);
        counter.incrementAndGet();
    }

    public AggregatedMetric getMetric(String name, String period) {
        if (name == null) return null;
        List<AggregatedMetric> list = metrics.get(name);
        if (list == null || list.isEmpty()) return null;
        // Latest sample, labelled with the requested period if one is given
        AggregatedMetric latest = list.get(list.size() - 1);
        // No aggregation happens here: the value is the newest one, and sampleCount is the number
        // of history entries, so 7 records give a sampleCount of 7.
        return new AggregatedMetric(name, period != null ? period : latest.period(),
                latest.value(), list.size(), latest.timestamp());
    }

    public List<String> getAllMetricNames() {
        return List.copyOf(metrics.keySet());
    }

    public double getLatestValue(String name) {
        if (name == null) return 0.0;
        // Unknown or cleared names read as 0.0, the same as a recorded zero.
        return latestValues.getOrDefault(name, 0.0);
    }

    public List<AggregatedMetric> getHistory(String name, int limit) {
        if (name == null) return List.of();
        List<AggregatedMetric> list = metrics.get(name);
        if (list == null) return List.of();
        int size = list.size();
        // Same trailing-window rule as alert history: a limit below 1 returns only the newest
        // entry, and the order stays oldest first.
        int from = Math.max(0, size - Math.max(limit, 1));
        return List.copyOf(list.subList(from, size));
    }

    public void clearMetric(String name) {
        if (name == null) return;
        metrics.remove(name);
        latestValues.remove(name);
    }

    public long getTotalMetrics() {
        return counter.get();
    }
}
