package com.mivetix.core.telemetryservice;

import java.util.List;

/**
 * Telemetry service health status.
 */
public record TelemetryHealth(
    String status,
    long uptimeMs,
    long eventsProcessed,
    double ingestionRate,
    List<String> warnings
) {}
