/*
 * Keeps raw numeric samples and per-category occurrence counts in memory, keyed by metric name,
 * and derives summaries from them on request. Numeric values are stored one by one so that min,
 * max, sum and average can be computed later, while categorical occurrences are only counted.
 * reset empties both maps together.
 */
package com.mivetix.core.telemetry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory metric aggregation for telemetry summaries.
 */
public class MetricAggregator {

    /**
     * Every recorded value is kept until reset, so a summary covers all values recorded since the
     * last reset.
     */
    private final Map<String, java.util.List<Double>> numericMetrics = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Long>> categoricalCounts = new ConcurrentHashMap<>();

    public void recordNumeric(String metricName, double value) {
        numericMetrics.computeIfAbsent(metricName, k -> new java.util.ArrayList<>()).add(value);
    }

    public void recordCategorical(String metricName, String category) {
        // merge starts a new category at 1 and adds 1 to an existing count.
        categoricalCounts.computeIfAbsent(metricName, k -> new ConcurrentHashMap<>())
                .merge(category, 1L, Long::sum);
    }

    public AggregatedNumeric getNumericSummary(String metricName) {
        java.util.List<Double> values = numericMetrics.get(metricName);
        // An unknown or empty metric yields a summary with count 0 and every figure 0.
        if (values == null || values.isEmpty()) {
            return new AggregatedNumeric(metricName, 0, 0, 0, 0, 0);
        }
        double sum = values.stream().mapToDouble(Double::doubleValue).sum();
        double min = values.stream().mapToDouble(Double::doubleValue).min().orElse(0);
        double max = values.stream().mapToDouble(Double::doubleValue).max().orElse(0);
        // For values 2, 4 and 9 the summary is sum 15, min 2, max 9 and avg 15 / 3 = 5.
        double avg = sum / values.size();
        return new AggregatedNumeric(metricName, values.size(), min, max, avg, sum);
    }

    public Map<String, Long> getCategoricalCounts(String metricName) {
        // Returns an immutable snapshot that later recordings do not change; an unknown metric
        // gives an empty map.
        return Map.copyOf(categoricalCounts.getOrDefault(metricName, Map.of()));
    }

    public void reset() {
        numericMetrics.clear();
        categoricalCounts.clear();
    }

    public record AggregatedNumeric(String name, long count, double min, double max,
                                    double avg, double sum) {}
}
