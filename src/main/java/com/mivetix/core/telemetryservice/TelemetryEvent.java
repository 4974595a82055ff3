package com.mivetix.core.telemetryservice;

import java.io.Serializable;

/**
 * A telemetry event.
 */
public record TelemetryEvent(
    String eventId,
    String sessionId,
    String deviceId,
    long timestamp,
    String component,
    String metricName,
    double metricValue,
    String unit,
    String severity,
    String platform,
    String buildVersion,
    String correlationId
) implements Serializable {}
