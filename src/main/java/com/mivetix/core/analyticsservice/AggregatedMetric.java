/*
 * Holds one averaged metric result with its sample count and creation time; the constructor
 * rejects a null name or period.
 */
package com.mivetix.core.analyticsservice;

public record AggregatedMetric(
    String metricName, String period, double value,
    long sampleCount, long timestamp
) {
    public AggregatedMetric {
        if (metricName == null) throw new IllegalArgumentException("metricName must not be null");
        if (period == null) throw new IllegalArgumentException("period must not be null");
    }
}
