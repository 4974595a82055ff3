package com.mivetix.core.telemetryservice;

/**
 * Aggregated telemetry for a time period.
 */
public record AggregatedTelemetry(
    String metricName,
    String period,
    double value,
    long sampleCount,
    long timestamp
) {}
