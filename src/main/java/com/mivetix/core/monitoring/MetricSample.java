/*
 * One reading of a metric's value, with its time and tags.
 */
package com.mivetix.core.monitoring;

import java.time.Instant;
import java.util.Map;

public record MetricSample(String metricId, String namespace, double value,
                           Instant timestamp, Map<String, String> tags) {}
