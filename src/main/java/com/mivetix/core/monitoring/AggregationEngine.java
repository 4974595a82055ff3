/*
 * Keeps every value seen for each metric ID and computes summary statistics on request. aggregate
 * appends to a per-metric synchronized list. getAggregation copies that list under its lock, then
 * derives the count, min, max, mean and linearly interpolated 50th, 95th and 99th percentiles from
 * the copy. Values accumulate without limit until prune or clear drops them.
 */
package com.mivetix.core.monitoring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AggregationEngine {
    private final Map<String, List<Double>> values = new ConcurrentHashMap<>();

    public void aggregate(MetricSample sample) {
        values.computeIfAbsent(sample.metricId(), k -> Collections.synchronizedList(new ArrayList<>()))
                .add(sample.value());
    }

    public AggregatedResult getAggregation(String metricId) {
        List<Double> samples = values.get(metricId);
        if (samples == null || samples.isEmpty()) {
            // An unknown or empty metric yields a count of 0 and zero for every statistic.
            return new AggregatedResult(metricId, 0, 0, 0, 0, 0, 0, 0);
        }
        List<Double> snapshot;
        // Copying under the list's own lock stops concurrent aggregate calls from changing the
        // list mid-copy.
        synchronized (samples) { snapshot = List.copyOf(samples); }
        double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : snapshot) {
            sum += v;
            if (v < min) min = v;
            if (v > max) max = v;
        }
        double avg = sum / snapshot.size();
        List<Double> sorted = snapshot.stream().sorted().toList();
        double p50 = percentile(sorted, 50);
        double p95 = percentile(sorted, 95);
        double p99 = percentile(sorted, 99);
        return new AggregatedResult(metricId, snapshot.size(), min, max, avg, p50, p95, p99);
    }

    public void prune(String metricId) { values.remove(metricId); }
    public void clear() { values.clear(); }

    private static double percentile(List<Double> sorted, double percentile) {
        if (sorted.isEmpty()) return 0;
        // Example: sorted [10, 20, 30, 40] at 95 gives index 2.85, so the result is 30 + 0.85 × 10
        // = 38.5; at 50, index 1.5 gives 25.
        double index = (percentile / 100.0) * (sorted.size() - 1);
        int lower = (int) Math.floor(index);
        int upper = (int) Math.ceil(index);
        if (lower == upper) return sorted.get(lower);
        return sorted.get(lower) + (index - lower) * (sorted.get(upper) - sorted.get(lower));
    }

    public record AggregatedResult(String metricId, long count,
        double min, double max, double avg, double p50, double p95, double p99) {}
}
