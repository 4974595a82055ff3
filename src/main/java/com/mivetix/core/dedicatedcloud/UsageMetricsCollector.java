package com.mivetix.core.dedicatedcloud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects and aggregates per-tenant usage metrics.
 */
public class UsageMetricsCollector {

    private static final Logger log = LoggerFactory.getLogger(UsageMetricsCollector.class);

    private final Map<String, Map<String, Double>> metrics;

    /**
     * Creates a usage metrics collector with an empty metrics store.
     */
    public UsageMetricsCollector() {
        this.metrics = new ConcurrentHashMap<>();
    }

    /**
     * Records a usage metric for a tenant, adding it to any previous value.
     *
     * @param tenantId   the tenant identifier
     * @param metricName the metric name
     * @param value      the metric value
     */
    public void recordUsage(String tenantId, String metricName, double value) {
        metrics.computeIfAbsent(tenantId, k -> new ConcurrentHashMap<>())
                .merge(metricName, value, Double::sum);
        log.debug("Usage recorded for {}: {} = {}", tenantId, metricName, value);
    }

    /**
     * Returns the value of a specific usage metric.
     *
     * @param tenantId   the tenant identifier
     * @param metricName the metric name
     * @return the metric value, or 0.0 if not found
     */
    public double getUsage(String tenantId, String metricName) {
        Map<String, Double> tenantMetrics = metrics.get(tenantId);
        if (tenantMetrics == null) {
            return 0.0;
        }
        return tenantMetrics.getOrDefault(metricName, 0.0);
    }

    /**
     * Returns all usage metrics for a tenant.
     *
     * @param tenantId the tenant identifier
     * @return usage metrics snapshot
     */
    public UsageMetrics getAllUsage(String tenantId) {
        Map<String, Double> tenantMetrics = metrics.getOrDefault(tenantId, new ConcurrentHashMap<>());
        return new UsageMetrics(tenantId, Map.copyOf(tenantMetrics), System.currentTimeMillis());
    }

    /**
     * Returns a tenant's usage metrics with each metric name suffixed by the period label.
     *
     * @param tenantId the tenant identifier
     * @param period   the period label
     * @return aggregated usage metrics
     */
    public UsageMetrics getAggregatedUsage(String tenantId, String period) {
        Map<String, Double> tenantMetrics = metrics.getOrDefault(tenantId, new ConcurrentHashMap<>());
        Map<String, Double> aggregated = new HashMap<>();
        for (Map.Entry<String, Double> entry : tenantMetrics.entrySet()) {
            aggregated.put(entry.getKey() + "." + period, entry.getValue());
        }
        return new UsageMetrics(tenantId, Map.copyOf(aggregated), System.currentTimeMillis());
    }
}
