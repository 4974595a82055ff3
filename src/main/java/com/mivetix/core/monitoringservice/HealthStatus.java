/*
 * Outcome of one health check, with latency and check time in milliseconds.
 */
package com.mivetix.core.monitoringservice;

public record HealthStatus(
    String serviceName, String status, long latencyMs,
    long lastChecked, String message
) {}
