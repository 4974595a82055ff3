/*
 * Keeps thread-safe running counters for metrics collected, health checks split by outcome, alerts
 * triggered and errors, and packs them into a report on request.
 */
package com.mivetix.core.monitoringservice;

import java.util.concurrent.atomic.AtomicLong;

public class MonitoringDiagnostics {

    private final AtomicLong totalMetrics = new AtomicLong(0);
    private final AtomicLong totalHealthChecks = new AtomicLong(0);
    private final AtomicLong healthyChecks = new AtomicLong(0);
    private final AtomicLong unhealthyChecks = new AtomicLong(0);
    private final AtomicLong totalAlerts = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    public void recordMetricCollected() {
        totalMetrics.incrementAndGet();
    }

    /**
     * Each call adds to the total and to exactly one of healthy or unhealthy, so the total equals
     * their sum once updates settle.
     */
    public void recordHealthCheck(boolean healthy) {
        totalHealthChecks.incrementAndGet();
        if (healthy) {
            healthyChecks.incrementAndGet();
        } else {
            unhealthyChecks.incrementAndGet();
        }
    }

    public void recordAlertTriggered() {
        totalAlerts.incrementAndGet();
    }

    public void recordError(String source, String message) {
        // An error with no source or no message is not counted; the texts themselves are not kept.
        if (source != null && message != null) {
            errorCount.incrementAndGet();
        }
    }

    public long totalMetrics() { return totalMetrics.get(); }
    public long totalHealthChecks() { return totalHealthChecks.get(); }
    public long healthyChecks() { return healthyChecks.get(); }
    public long unhealthyChecks() { return unhealthyChecks.get(); }
    public long totalAlerts() { return totalAlerts.get(); }
    public long errorCount() { return errorCount.get(); }

    public MonitoringReport generateReport() {
        // Counters are read one at a time, so a report taken during updates may mix values from
        // slightly different moments.
        return new MonitoringReport(
                totalMetrics.get(), totalHealthChecks.get(),
                healthyChecks.get(), unhealthyChecks.get(),
                totalAlerts.get(), errorCount.get());
    }
}
