/*
 * Tests the monitoring-service manager: metric recording and per-period reads, health checks
 * feeding the service overview, threshold alert rules, manual alerts, dashboards and the
 * diagnostics report. The manager is shared through the service registry, so ids start with ms-t-
 * and counts are compared with a snapshot taken before each test's own work. Rules read the latest
 * value recorded for their metric, so the order of recordMetric and evaluateRule calls decides
 * whether an alert fires.
 */
package com.mivetix.core.monitoringservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MonitoringServiceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static MonitoringServiceManager mon() { return Hero.services().resolve(MonitoringServiceManager.class); }

    @Test
    void metricsAreRecordedAndReadBack() {
        MonitoringServiceManager m = mon();
        m.recordMetric("ms-t-cpu", 40.0, Map.of());
        m.recordMetric("ms-t-cpu", 72.5, Map.of("host", "a"));
        // A null metric name is ignored and adds no sample.
        m.recordMetric(null, 1.0, Map.of());
        // value is the latest sample, 72.5, rather than the mean, while sampleCount counts both
        // samples.
        AggregatedMetric a = m.getMetric("ms-t-cpu", "1m");
        assertEquals("1m", a.period());
        assertEquals(72.5, a.value());
        assertEquals(2, a.sampleCount());
        // A metric that was never recorded reads as null.
        assertNull(m.getMetric("ms-t-none", "1m"));
    }

    @Test
    void healthChecksAndOverviewLeaveUnknownServicesOut() {
        MonitoringServiceManager m = mon();
        ServiceOverview before = m.getServiceOverview();
        // Registers one healthy and one down check, so the overview should grow by exactly these
        // two.
        m.getHealthChecker().registerCheck("ms-t-db", () -> new HealthStatus("ms-t-db", "healthy", 0, 0, "ok"));
        m.getHealthChecker().registerCheck("ms-t-cache", () -> new HealthStatus("ms-t-cache", "down", 0, 0, "no reply"));
        assertEquals("healthy", m.checkHealth("ms-t-db").status());
        // An id without a check yields an unknown status rather than null, whereas a null id
        // returns null; the unknown id does not enter the overview counts.
        HealthStatus unknown = m.checkHealth("ms-t-ghost");
        assertEquals("unknown", unknown.status());
        assertEquals("No check registered", unknown.message());
        assertNull(m.checkHealth(null));
        ServiceOverview after = m.getServiceOverview();
        assertEquals(before.totalServices() + 2, after.totalServices());
        assertEquals(before.healthy() + 1, after.healthy());
        assertEquals(before.down() + 1, after.down());
    }

    @Test
    void rulesFireOnlyWhenTheThresholdIsCrossed() {
        MonitoringServiceManager m = mon();
        AlertManager alerts = m.getAlertManager();
        // createRule accepts the unrecognized operator ~, but that rule never fires; only the null
        // rule id is refused.
        assertTrue(alerts.createRule("ms-t-high", "ms-t-load", 90, ">", "critical"));
        assertTrue(alerts.createRule("ms-t-low", "ms-t-load", 5, "<=", "warning"));
        assertTrue(alerts.createRule("ms-t-odd", "ms-t-load", 5, "~", "warning"));
        assertFalse(alerts.createRule(null, "ms-t-load", 1, ">", "info"));
        // Evaluating an unknown rule id returns null.
        assertNull(alerts.evaluateRule("ms-t-missing"));
        m.recordMetric("ms-t-load", 10, Map.of());
        // With the latest value at 10, neither > 90 nor the ~ rule triggers.
        assertNull(alerts.evaluateRule("ms-t-high"));
        assertNull(alerts.evaluateRule("ms-t-odd"));
        m.recordMetric("ms-t-load", 95, Map.of());
        AlertRecord fired = alerts.evaluateRule("ms-t-high");
        assertEquals("triggered", fired.status());
        assertEquals("ms-t-high", fired.ruleId());
        m.recordMetric("ms-t-load", 5, Map.of());
        // After 5 is recorded only <= 5 holds, so ms-t-high no longer fires; the prefix filter
        // drops rules that other tests created.
        List<String> firedIds = alerts.evaluateAll().stream().map(AlertRecord::ruleId).filter(id -> id.startsWith("ms-t-")).toList();
        assertEquals(List.of("ms-t-low"), firedIds);
        // The earlier critical alert from ms-t-high is still listed among the overview's critical
        // alerts.
        assertTrue(m.getServiceOverview().criticalAlerts().contains("ms-t-high"));
    }

    @Test
    void manualAlertsKeepTheirMessageAndLeaveRulesAlone() {
        MonitoringServiceManager m = mon();
        m.getAlertManager().createRule("ms-t-disk", "ms-t-diskuse", 99, ">", "warning");
        // A manual alert keeps its own message and severity.
        AlertRecord r = m.triggerAlert("ms-t-disk", "Disk 95%", "critical");
        assertEquals("Disk 95%", r.message());
        assertEquals("triggered", r.status());
        assertNull(m.triggerAlert(null, "x", "info"));
        m.recordMetric("ms-t-diskuse", 50, Map.of());
        // Triggering by hand does not alter the rule: with 50 recorded, 50 > 99 is false and
        // evaluation returns null.
        assertNull(m.getAlertManager().evaluateRule("ms-t-disk"));
        // An acknowledged alert still counts as active; only resolving removes it from the active
        // list.
        assertTrue(m.getAlertManager().acknowledgeAlert(r.alertId()));
        assertTrue(m.getAlerts("acknowledged").stream().anyMatch(a -> a.alertId().equals(r.alertId())));
        assertTrue(m.getAlerts("active").stream().anyMatch(a -> a.alertId().equals(r.alertId())));
        assertTrue(m.getAlertManager().resolveAlert(r.alertId()));
        assertFalse(m.getAlerts("active").stream().anyMatch(a -> a.alertId().equals(r.alertId())));
        // Unknown or null alert ids make both calls return false.
        assertFalse(m.getAlertManager().resolveAlert("ms-t-nope"));
        assertFalse(m.getAlertManager().acknowledgeAlert(null));
    }

    @Test
    void dashboardsAreCreatedUpdatedAndDeleted() {
        DashboardManager d = mon().getDashboardManager();
        DashboardConfig c = d.createDashboard("ms-t-dash", "Ops", List.of("cpu"));
        // A null dashboard id is refused with null.
        assertNull(d.createDashboard(null, "x", List.of()));
        // update replaces the whole config stored under that id; updating an absent id returns
        // false.
        assertTrue(d.updateDashboard("ms-t-dash", new DashboardConfig("ms-t-dash", "Ops 2", List.of("cpu", "mem"), c.createdAt(), 0)));
        assertEquals(List.of("cpu", "mem"), mon().getDashboard("ms-t-dash").panels());
        assertFalse(d.updateDashboard("ms-t-other", c));
        assertTrue(d.deleteDashboard("ms-t-dash"));
        // Delete returns true once, then false.
        assertFalse(d.deleteDashboard("ms-t-dash"));
    }

    @Test
    void reportCountsRecordedWork() {
        MonitoringServiceManager m = mon();
        MonitoringReport before = m.getDiagnostics().generateReport();
        m.recordMetric("ms-t-rep", 1, Map.of());
        m.triggerAlert("ms-t-rep", "report", "info");
        MonitoringReport after = m.getDiagnostics().generateReport();
        // Each recorded metric and each triggered alert adds one to the report totals.
        assertEquals(before.totalMetrics() + 1, after.totalMetrics());
        assertEquals(before.totalAlerts() + 1, after.totalAlerts());
    }
}
