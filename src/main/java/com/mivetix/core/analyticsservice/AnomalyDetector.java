/*
 * Compares a single metric value against a min/max threshold registered per metric name, and flags
 * values outside that range. setThreshold registers thresholds, and getThresholds reads them as an
 * immutable copy. Every out-of-range report is appended to an in-memory list that
 * getRecentAnomalies returns oldest first. Access to that list is synchronized on the list itself.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnomalyDetector {
    private static final Logger log = LoggerFactory.getLogger(AnomalyDetector.class);

    private final Map<String, ThresholdConfig> thresholds = new ConcurrentHashMap<>();
    /**
     * Grows with every anomaly and is never trimmed; every read and write here locks on this list.
     */
    private final List<AnomalyReport> recentAnomalies = new ArrayList<>();

    public AnomalyReport detect(String metricName, double value) {
        if (metricName == null) {
            log.warn("Cannot detect anomaly with null metricName");
            return null;
        }
        ThresholdConfig threshold = thresholds.get(metricName);
        if (threshold == null) {
            // Without a threshold, the report has severity "none" and NaN bounds. Only the NaN
            // bounds tell an unconfigured metric apart from an in-range one.
            return new AnomalyReport(metricName, value, Double.NaN, Double.NaN, "none", Instant.now().toEpochMilli());
        }
        // Bounds are inclusive. With threshold [10, 20], both 10 and 20 are normal, while 9.5 or
        // 20.1 gives severity "high"; no other level is produced here.
        boolean isAnomaly = value < threshold.min() || value > threshold.max();
        String severity = isAnomaly ? "high" : "none";
        AnomalyReport report = new AnomalyReport(
            metricName, value, threshold.min(), threshold.max(),
            severity, Instant.now().toEpochMilli()
        );
        if (isAnomaly) {
            synchronized (recentAnomalies) {
                recentAnomalies.add(report);
            }
            log.warn("Anomaly detected for {}: value={} threshold=[{},{}]",
                metricName, value, threshold.min(), threshold.max());
        }
        return report;
    }

    /**
     * Replaces any earlier threshold stored under the same name.
     */
    public void setThreshold(String metricName, double min, double max) {
        if (metricName == null) return;
        thresholds.put(metricName, new ThresholdConfig(min, max));
        log.info("Set threshold for {}: min={}, max={}", metricName, min, max);
    }

    public Map<String, ThresholdConfig> getThresholds() {
        return Map.copyOf(thresholds);
    }

    public List<AnomalyReport> getRecentAnomalies(int limit) {
        synchronized (recentAnomalies) {
            // A limit of zero or less, or one at least the list size, returns every anomaly.
            // Otherwise the newest limit entries are returned; for example, limit 2 of 5 gives the
            // last two in recording order.
            if (limit <= 0 || limit >= recentAnomalies.size()) {
                return List.copyOf(recentAnomalies);
            }
            return List.copyOf(recentAnomalies.subList(recentAnomalies.size() - limit, recentAnomalies.size()));
        }
    }
}
