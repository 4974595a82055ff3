/*
 * Records timestamped samples per metric name and computes averages over recent time windows. Each
 * recordValue appends a sample and also overwrites the metric's latest value, so getCurrentValue
 * reads the last value without scanning. aggregate averages only the samples whose timestamp falls
 * inside the window. getHistory returns the newest samples one by one as single-point results.
 */
package com.mivetix.core.telemetryservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Aggregates telemetry over time windows.
 */
public class AggregationEngine {

    private static final Logger log = LoggerFactory.getLogger(AggregationEngine.class);

    /**
     * Samples are appended in recording order, and no method here removes them.
     */
    private final ConcurrentMap<String, CopyOnWriteArrayList<MetricSample>> metrics = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Double> currentValues = new ConcurrentHashMap<>();

    /** Aggregate telemetry for a given time period (1m, 5m, 1h, 24h). */
    public AggregatedTelemetry aggregate(String metricName, String period) {
        var samples = metrics.get(metricName);
        if (samples == null || samples.isEmpty()) {
            return new AggregatedTelemetry(metricName, period, 0, 0, System.currentTimeMillis());
        }

        double sum = 0;
        long count = 0;
        // For "5m" at a current time of 1,000,000 ms the window starts at 700,000, so only samples
        // stamped 700,000 or later count.
        long windowStart = switch (period) {
            case "1m" -> System.currentTimeMillis() - 60_000;
            case "5m" -> System.currentTimeMillis() - 300_000;
            case "1h" -> System.currentTimeMillis() - 3_600_000;
            case "24h" -> System.currentTimeMillis() - 86_400_000;
            // An unrecognised period starts the window at 0, so every sample is included.
            default -> 0;
        };

        for (var sample : samples) {
            if (sample.timestamp >= windowStart) {
                sum += sample.value;
                count++;
            }
        }

        // When samples exist but none fall inside the window, the result has value 0 and sample
        // count 0.
        double avg = count > 0 ? sum / count : 0;
        return new AggregatedTelemetry(metricName, period, avg, count, System.currentTimeMillis());
    }

    /** Record a metric value. */
    public void recordValue(String metricName, double value, java.util.Map<String, String> labels) {
        metrics.computeIfAbsent(metricName, k -> new CopyOnWriteArrayList<>())
                .add(new MetricSample(value, System.currentTimeMillis(), labels));

        // Update current value
        currentValues.put(metricName, value);
        log.debug("Recorded metric '{}' = {}", metricName, value);
    }

    /** Current metric value. */
    public double getCurrentValue(String metricName) {
        var val = currentValues.get(metricName);
        // A metric that was never recorded gives 0, the same result as one whose last value was 0.
        return val != null ? val : 0;
    }

    /** Historical metric values (last N samples). */
    public List<AggregatedTelemetry> getHistory(String metricName, int limit) {
        var samples = metrics.get(metricName);
        if (samples == null) return List.of();
        // With 10 samples and limit 3, from is 7, which gives samples 7, 8 and 9; a limit of 0 or
        // less yields an empty list.
        int from = Math.max(0, samples.size() - limit);
        var history = new java.util.ArrayList<AggregatedTelemetry>();
        for (int i = from; i < samples.size(); i++) {
            var s = samples.get(i);
            history.add(new AggregatedTelemetry(metricName, "point", s.value, 1, s.timestamp));
        }
        return history;
    }

    private record MetricSample(double value, long timestamp, java.util.Map<String, String> labels) {}
}
