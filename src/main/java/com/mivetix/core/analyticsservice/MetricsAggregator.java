/*
 * Keeps every recorded value per metric name and answers three queries on them: the mean of all
 * values, the latest value, and the most recent values. recordValue appends a value, and
 * resetMetric forgets a metric. The period is copied into the result as a label, and the average
 * always covers every value recorded for the metric.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAdder;

public class MetricsAggregator {
    private static final Logger log = LoggerFactory.getLogger(MetricsAggregator.class);

    /**
     * Values per metric in recording order. A list is created on the first recordValue and only
     * grows until resetMetric drops it.
     */
    private final Map<String, List<Double>> history = new ConcurrentHashMap<>();
    private final Map<String, DoubleAdder> currentValues = new ConcurrentHashMap<>();
    private final AtomicLong aggregationCount = new AtomicLong();

    public AggregatedMetric aggregate(String metricName, String period) {
        if (metricName == null || period == null) {
            log.warn("Cannot aggregate with null arguments");
            return new AggregatedMetric(
                metricName != null ? metricName : "unknown",
                period != null ? period : "unknown",
                0.0, 0, Instant.now().toEpochMilli()
            );
        }
        List<Double> values = history.get(metricName);
        // A metric with no values yields value 0.0 and sampleCount 0, and is not counted in
        // aggregationCount.
        if (values == null || values.isEmpty()) {
            return new AggregatedMetric(metricName, period, 0.0, 0, Instant.now().toEpochMilli());
        }
        // Mean over the full history: values 2, 4 and 9 give a sum of 15 and a count of 3, so the
        // value is 5.0.
        double sum = values.stream().mapToDouble(Double::doubleValue).sum();
        int count = values.size();
        double avg = sum / count;
        aggregationCount.incrementAndGet();
        log.info("Aggregated {} for period {}: avg={}", metricName, period, avg);
        return new AggregatedMetric(metricName, period, avg, count, Instant.now().toEpochMilli());
    }

    public void recordValue(String metricName, double value) {
        if (metricName == null) return;
        history.computeIfAbsent(metricName, k -> new ArrayList<>()).add(value);
        currentValues.computeIfAbsent(metricName, k -> new DoubleAdder()).add(value);
        log.info("Recorded value {} for metric {}", value, metricName);
    }

    public double getCurrentValue(String metricName) {
        if (metricName == null) return 0.0;
        List<Double> values = history.get(metricName);
        // Returns the last recorded value, not a sum or a mean. The result is 0.0 when nothing is
        // recorded, which looks the same as a recorded 0.0.
        return values == null || values.isEmpty() ? 0.0 : values.get(values.size() - 1);
    }

    public List<Double> getHistory(String metricName, int limit) {
        if (metricName == null) {
            return List.of();
        }
        List<Double> values = history.get(metricName);
        if (values == null) {
            return List.of();
        }
        // A limit of zero or less returns the whole history. A limit of 3 on 10 values returns the
        // last three, oldest first.
        if (limit <= 0 || limit >= values.size()) {
            return List.copyOf(values);
        }
        return List.copyOf(values.subList(values.size() - limit, values.size()));
    }

    public void resetMetric(String metricName) {
        if (metricName == null) return;
        // After a reset, the next recordValue starts a fresh history.
        history.remove(metricName);
        currentValues.remove(metricName);
        log.info("Reset metric {}", metricName);
    }
}
