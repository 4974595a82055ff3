/*
 * Point-in-time copy of the diagnostics counters.
 */
package com.mivetix.core.monitoringservice;

public record MonitoringReport(
    long totalMetrics, long totalHealthChecks, long healthyChecks,
    long unhealthyChecks, long totalAlerts, long errorCount
) {}
