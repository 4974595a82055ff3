/*
 * Covers the monitoring MetricsManager: metric registration, sample recording, aggregation, the
 * latest-value collector, alert rules, export formats, collector switching, dashboards and the
 * profiler. The manager and its registry, alerts and dashboards are shared through the service
 * registry for the whole run, so every test uses ids prefixed mon-t-. One recordSample call feeds
 * the aggregation engine, the collector and the alert manager, which is why alerts appear without
 * any separate evaluation step.
 */
package com.mivetix.core.monitoring;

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

class MetricsManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static MetricsManager metrics() { return Hero.services().resolve(MetricsManager.class); }

    /**
     * Builds a COUNT metric in category client with AVERAGE aggregation; only the id and
     * description vary between tests.
     */
    private static MetricDescriptor metric(String id, String description) {
        return new MetricDescriptor(id, "client", MetricUnit.COUNT, description, "test", 1000,
                AggregationType.AVERAGE, 60_000, Map.of(), 1);
    }

    @Test
    void registerRecordAndAggregate() {
        MetricsManager m = metrics();
        m.registerMetric(metric("mon-t-fps", "frames"));
        // A second registration with the same id is ignored, so the first description stays.
        m.registerMetric(metric("mon-t-fps", "duplicate"));
        assertEquals("frames", m.registry().get("mon-t-fps").description());
        m.recordSample("mon-t-fps", 60);
        m.recordSample("mon-t-fps", 30);
        m.recordSample("mon-t-fps", 20);
        // A sample for an unregistered id is dropped without error and leaves a zero-count
        // aggregation.
        m.recordSample("mon-t-unknown", 5);
        var agg = m.aggregationEngine().getAggregation("mon-t-fps");
        assertEquals(3, agg.count());
        assertEquals(20, agg.min());
        assertEquals(60, agg.max());
        // The mean of 60, 30 and 20 is 110 / 3, about 36.67.
        assertEquals(36.67, agg.avg(), 0.01);
        // Percentiles interpolate linearly over the sorted samples [20, 30, 60]: p50 sits at index
        // 1 giving 30, p95 at index 1.9 giving 30 + 0.9 × 30 = 57, and p99 at index 1.98 giving
        // 59.4.
        assertEquals(30, agg.p50(), 1e-9);
        assertEquals(57, agg.p95(), 1e-9);
        assertEquals(59.4, agg.p99(), 1e-9);
        assertEquals(0, m.aggregationEngine().getAggregation("mon-t-unknown").count());
        // The collector keeps the last recorded value, 20, not an aggregate.
        assertEquals(20.0, Hero.services().resolve(MetricCollector.class).getLatest("mon-t-fps").value());
    }

    @Test
    void alertRulesFireOncePerCooldownAndCanBeHandled() {
        MetricsManager m = metrics();
        m.registerMetric(metric("mon-t-lat", "latency"));
        // The low rule fires for values under 40, with a cooldown argument of 60_000; the test
        // expects no alert at all from the second rule, which uses the != operator.
        m.alertManager().addRule(new AlertRule("mon-t-low", "mon-t-lat", AlertSeverity.WARNING, 40, "<", 60_000, null));
        m.alertManager().addRule(new AlertRule("mon-t-odd", "mon-t-lat", AlertSeverity.INFO, 40, "!=", 0, null));
        m.recordSample("mon-t-lat", 50);
        m.recordSample("mon-t-lat", 30);
        m.recordSample("mon-t-lat", 20);
        List<Alert> mine = m.alertManager().getAllAlerts().stream().filter(a -> a.metricId().equals("mon-t-lat")).toList();
        // 50 does not fire, 30 fires, and 20 falls inside the low rule's cooldown, so exactly one
        // alert exists for this metric.
        assertEquals(1, mine.size());
        Alert alert = mine.get(0);
        assertEquals("Metric mon-t-lat < 40.0 (value: 30.0)", alert.message());
        assertTrue(m.alertManager().getAlerts(AlertState.ACTIVE).contains(alert));
        // Alerts move from ACTIVE to ACKNOWLEDGED to RESOLVED, and resolving sets resolvedAt.
        m.alertManager().acknowledge(alert.alertId());
        assertTrue(m.alertManager().getAlerts(AlertState.ACKNOWLEDGED).stream().anyMatch(a -> a.alertId().equals(alert.alertId())));
        m.alertManager().resolve(alert.alertId());
        Alert resolved = m.alertManager().getAlerts(AlertState.RESOLVED).stream()
                .filter(a -> a.alertId().equals(alert.alertId())).findFirst().orElseThrow();
        assertTrue(resolved.resolvedAt() != null);
    }

    @Test
    void exportReturnsTheSnapshotText() {
        MetricsManager m = metrics();
        m.registerMetric(metric("mon-t-exp", "export"));
        m.recordSample("mon-t-exp", 12.5);
        // JSON maps each metric id to its latest value.
        assertTrue(m.exportAll(ExportFormat.JSON).contains("\"mon-t-exp\":12.5"));
        String csv = m.exportAll(ExportFormat.CSV);
        // CSV starts with a header row, followed by one id,value line per metric.
        assertTrue(csv.startsWith("metric_id,value\n"));
        assertTrue(csv.contains("\nmon-t-exp,12.5\n"));
        // DATABASE export returns null rather than text, while an empty map exports as {}.
        assertNull(m.exportAll(ExportFormat.DATABASE));
        assertEquals("{}", m.exportManager().export(Map.of(), ExportFormat.JSON));
    }

    @Test
    void collectorsAreSwitchedOnAndOff() {
        MetricsManager m = metrics();
        // Collectors start inactive and are toggled by id without any prior registration.
        assertFalse(m.isCollectorActive("mon-t-jvm"));
        m.startCollector("mon-t-jvm");
        assertTrue(m.isCollectorActive("mon-t-jvm"));
        m.stopCollector("mon-t-jvm");
        assertFalse(m.isCollectorActive("mon-t-jvm"));
    }

    @Test
    void dashboardsHoldWidgets() {
        DashboardService d = Hero.services().resolve(DashboardService.class);
        d.createDashboard("mon-t-ops", "operations");
        d.addWidget("mon-t-ops", "w1", "graph", "mon-t-fps");
        d.addWidget("mon-t-ops", "w2", "gauge", "mon-t-lat");
        // Adding a widget to a missing dashboard is ignored and does not create that dashboard.
        d.addWidget("mon-t-none", "w1", "graph", "mon-t-fps");
        d.removeWidget("mon-t-ops", "w2");
        assertEquals(List.of("w1"), List.copyOf(d.getDashboard("mon-t-ops").widgets().keySet()));
        assertNull(d.getDashboard("mon-t-none"));
    }

    @Test
    void profilerAveragesAllRuns() throws InterruptedException {
        MetricsProfiler p = Hero.services().resolve(MetricsProfiler.class);
        p.startProfile("mon-t-prof");
        // The sleep makes the total across both runs at least 20 ms.
        Thread.sleep(20);
        p.endProfile("mon-t-prof");
        p.startProfile("mon-t-prof");
        p.endProfile("mon-t-prof");
        MetricsProfiler.ProfileEntry e = p.getProfile("mon-t-prof");
        assertEquals(2, e.count());
        assertTrue(e.totalNanos() >= 20_000_000L);
        // The average is total nanoseconds divided by the run count, converted to milliseconds; at
        // least 20 ms over two runs gives at least 10.
        assertEquals(e.totalNanos() / 2.0 / 1_000_000, p.getAverageMs("mon-t-prof"), 1e-9);
        assertTrue(p.getAverageMs("mon-t-prof") >= 10);
        // An end with no matching start adds no run.
        p.endProfile("mon-t-prof");
        assertEquals(2, p.getProfile("mon-t-prof").count());
    }
}
