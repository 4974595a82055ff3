package com.mivetix.core.dedicatedcloud;

import java.util.Map;

/**
 * Holds usage metrics for a specific tenant.
 *
 * @param tenantId the tenant this metrics belong to
 * @param metrics  a map of metric name to value
 * @param timestamp when the metrics were collected
 */
public record UsageMetrics(
        String tenantId,
        Map<String, Double> metrics,
        long timestamp
) {}
