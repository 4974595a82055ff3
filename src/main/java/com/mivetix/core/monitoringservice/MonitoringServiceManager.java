/*
 * Fronts the metrics collector, health checker, alert manager, dashboard manager and diagnostics.
 * It forwards calls and updates diagnostics for metric records, health checks and manually raised
 * alerts. The no-argument constructor shares one metrics collector between recording and
 * alert-rule evaluation, while the other uses the components as given. The service overview runs
 * every registered check and combines the health counts with critical active alerts.
 */
package com.mivetix.core.monitoringservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MonitoringServiceManager {

    private final MetricsCollector metricsCollector;
    private final HealthChecker healthChecker;
    private final AlertManager alertManager;
    private final DashboardManager dashboardManager;
    private final MonitoringDiagnostics diagnostics;

    public MonitoringServiceManager() {
        this.metricsCollector = new MetricsCollector();
        this.healthChecker = new HealthChecker();
        // Passing the same collector lets alert rules see values recorded through recordMetric.
        this.alertManager = new AlertManager(metricsCollector);
        this.dashboardManager = new DashboardManager();
        this.diagnostics = new MonitoringDiagnostics();
    }

    public MonitoringServiceManager(
            MetricsCollector metricsCollector,
            HealthChecker healthChecker,
            AlertManager alertManager,
            DashboardManager dashboardManager,
            MonitoringDiagnostics diagnostics) {
        this.metricsCollector = metricsCollector;
        this.healthChecker = healthChecker;
        this.alertManager = alertManager;
        this.dashboardManager = dashboardManager;
        this.diagnostics = diagnostics;
    }

    public void recordMetric(String name, double value, Map<String, String> labels) {
        metricsCollector.record(name, value, labels);
        diagnostics.recordMetricCollected();
    }

    public AggregatedMetric getMetric(String name, String period) {
        return metricsCollector.getMetric(name, period);
    }

    public HealthStatus checkHealth(String service) {
        HealthStatus status = healthChecker.check(service);
        // A null status, such as the one returned for a null service name, and any status other
        // than "healthy" count as unhealthy, including "unknown".
        diagnostics.recordHealthCheck(status != null && "healthy".equals(status.status()));
        return status;
    }

    public AlertRecord triggerAlert(String ruleId, String message, String severity) {
        AlertRecord record = alertManager.raise(ruleId, message, severity);
        if (record != null) {
            // Only alerts raised here are counted; records created by rule evaluation do not reach
            // diagnostics.
            diagnostics.recordAlertTriggered();
        }
        return record;
    }

    public List<AlertRecord> getAlerts(String status) {
        // Null returns the newest 100 alerts of any status, and "active" means anything not
        // resolved. Any other value is matched case-insensitively within only the newest 1000
        // alerts.
        if (status == null) return alertManager.getAlertHistory(100);
        if ("active".equalsIgnoreCase(status)) return alertManager.getActiveAlerts();
        // Filter the most recent alerts by status
        List<AlertRecord> all = alertManager.getAlertHistory(1000);
        List<AlertRecord> filtered = new ArrayList<>();
        for (AlertRecord r : all) {
            if (status.equalsIgnoreCase(r.status())) filtered.add(r);
        }
        return List.copyOf(filtered);
    }

    public DashboardConfig getDashboard(String dashboardId) {
        return dashboardManager.getDashboard(dashboardId);
    }

    public ServiceOverview getServiceOverview() {
        // Runs every registered check; these runs are not counted in diagnostics.
        Map<String, HealthStatus> allChecks = healthChecker.checkAll();
        int total = allChecks.size();
        int healthy = 0;
        int degraded = 0;
        int down = 0;
        for (HealthStatus hs : allChecks.values()) {
            switch (hs.status()) {
                case "healthy" -> healthy++;
                case "degraded" -> degraded++;
                // Unknown results come off the total and go in no bucket. For example, healthy,
                // degraded, unknown and timeout give a total of 3, with 1 healthy, 1 degraded and
                // 1 down.
                case "unknown" -> total--;
                default -> down++;
            }
        }
        List<String> critical = new ArrayList<>();
        for (AlertRecord a : alertManager.getActiveAlerts()) {
            if ("critical".equalsIgnoreCase(a.severity())) {
                // A rule id is added once per active critical alert, so a rule with several open
                // alerts appears more than once.
                critical.add(a.ruleId());
            }
        }
        return new ServiceOverview(total, healthy, degraded, down, List.copyOf(critical));
    }

    public MetricsCollector getMetricsCollector() { return metricsCollector; }
    public HealthChecker getHealthChecker() { return healthChecker; }
    public AlertManager getAlertManager() { return alertManager; }
    public DashboardManager getDashboardManager() { return dashboardManager; }
    public MonitoringDiagnostics getDiagnostics() { return diagnostics; }
}
