/*
 * The static definition of a metric, keyed by metricId in MetricRegistry and MetricCollector.
 */
package com.mivetix.core.monitoring;

import java.util.Map;

public record MetricDescriptor(
    String metricId, String namespace, MetricUnit unit,
    String description, String provider, long samplingIntervalMs,
    AggregationType aggregationPolicy, long retentionMs,
    Map<String, String> tags, int version
) {}
