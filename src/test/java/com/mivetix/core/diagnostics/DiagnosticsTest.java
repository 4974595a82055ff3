/*
 * Tests the diagnostics services from the booted core: telemetry events with severity filtering
 * and an on/off switch, metrics, runtime snapshots, support bundles, subsystem health and trace
 * spans. Events and metrics accumulate in shared instances, so checks use containment, the diag-
 * prefix, or counts read before the call.
 */
package com.mivetix.core.diagnostics;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class DiagnosticsTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static TelemetryManager telemetry() { return Hero.services().resolve(TelemetryManager.class); }

    @Test
    void telemetryFiltersBySeverityAndDropsEventsWhileDisabled() {
        TelemetryManager telemetry = telemetry();
        List<DiagnosticEvent> heard = new ArrayList<>();
        // The listener receives every recorded event, whatever its severity, so all three land in
        // the list.
        telemetry.onEvent(heard::add);
        telemetry.recordError("diag-net", "timeout");
        telemetry.recordInfo("diag-ui", "ok");
        telemetry.recordWarning("diag-io", "slow");
        assertEquals(3, heard.size());
        // getEvents takes a minimum severity: WARNING returns warnings and errors but not info
        // events.
        List<String> atLeastWarning = telemetry.getEvents(DiagnosticSeverity.WARNING).stream().map(DiagnosticEvent::source).toList();
        assertTrue(atLeastWarning.containsAll(List.of("diag-net", "diag-io")));
        assertFalse(atLeastWarning.contains("diag-ui"));
        // getRecentEvents(1) returns only the latest event, here the warning recorded last.
        assertEquals("diag-io", telemetry.getRecentEvents(1).get(0).source());
        telemetry.setEnabled(false);
        int count = telemetry.eventCount();
        // Dropped while disabled, so the event count stays at the value read just before.
        telemetry.recordError("diag-net", "dropped");
        assertEquals(count, telemetry.eventCount());
        telemetry.setEnabled(true);
        telemetry.setMetric("diag-fps", 60);
        assertEquals(60, (int) telemetry.getMetric("diag-fps"));
    }

    @Test
    void snapshotGathersSystemMemoryThreadsAndGc() {
        Map<String, Object> snapshot = telemetry().collectSnapshot();
        // The key order is fixed, so the snapshot map keeps insertion order and List.copyOf
        // captures it.
        assertEquals(List.of("system", "memory", "threads", "gc", "metrics", "eventCount"), List.copyOf(snapshot.keySet()));
        DiagnosticsCollector collector = Hero.services().resolve(DiagnosticsCollector.class);
        assertEquals(Runtime.getRuntime().availableProcessors(), collector.collectSystemInfo().get("availableProcessors"));
        assertTrue(collector.collectMemoryInfo().containsKey("heapMemoryUsage"));
        // The thread count comes back as an int; the cast throws if another boxed type is stored.
        assertTrue((int) collector.collectThreadInfo().get("threadCount") > 0);
    }

    @Test
    void supportBundleCarriesRecentLogsAndMetrics() {
        TelemetryManager telemetry = telemetry();
        telemetry.recordError("diag-b", "bundle-error");
        telemetry.setMetric("diag-bundle", 7);
        DiagnosticBundle bundle = DiagnosticBundle.create("2.0", "Linux",
            Hero.services().resolve(DiagnosticsCollector.class), telemetry);
        Map<String, Object> map = bundle.toMap();
        assertEquals("2.0", map.get("clientVersion"));
        // Recent logs are formatted as [SEVERITY] source: message.
        assertTrue(((List<?>) map.get("recentLogs")).contains("[ERROR] diag-b: bundle-error"));
        assertEquals(7, ((Map<?, ?>) map.get("performanceMetrics")).get("diag-bundle"));
        // Null arguments fall back to defaults: an empty id, an empty log list and an empty
        // metrics map.
        DiagnosticBundle empty = new DiagnosticBundle(null, null, "1", "os", null, null, null, null, null);
        assertEquals("", empty.id());
        assertEquals(List.of(), empty.recentLogs());
        assertEquals(Map.of(), empty.performanceMetrics());
    }

    @Test
    void healthAggregatesToTheWorstState() {
        HealthMonitor health = Hero.services().resolve(HealthMonitor.class);
        health.reportReady("diag-ui");
        health.reportDegraded("diag-net", "lag");
        // Aggregate health is the worst reported state: one degraded subsystem makes it DEGRADED,
        // one failed subsystem makes it FAILED.
        assertEquals(HealthMonitor.HealthState.DEGRADED, health.getAggregateHealth());
        health.reportFailed("diag-db", "down");
        assertEquals(HealthMonitor.HealthState.FAILED, health.getAggregateHealth());
        assertTrue(health.hasFailed());
        assertEquals("down", health.getHealth("diag-db").message());
        // A subsystem that never reported gets an UNKNOWN status with a fixed message instead of
        // null.
        HealthMonitor.HealthStatus unknown = health.getHealth("diag-none");
        assertEquals(HealthMonitor.HealthState.UNKNOWN, unknown.state());
        assertEquals("Not reported", unknown.message());
        health.reportReady("diag-db");
        health.reportReady("diag-net");
        // Once all three subsystems are reported ready again, the monitor reads as healthy.
        assertTrue(health.isHealthy());
        assertTrue(health.getSubsystems().containsAll(Set.of("diag-ui", "diag-db", "diag-net")));
    }

    @Test
    void tracesCompleteWithTheirSpans() {
        Tracer tracer = Hero.services().resolve(Tracer.class);
        String trace = tracer.beginTrace("diag-load");
        String span = tracer.beginSpan(trace, "read", "io");
        String open = tracer.beginSpan(trace, "parse", "cpu");
        // Only the first span is ended; the parse span is still open when the trace ends.
        tracer.endSpan(trace, span);
        assertTrue(tracer.getRunningTraces().stream().anyMatch(t -> t.id().equals(trace)));
        // Ending a trace moves it from running to completed, after which getTrace returns null.
        tracer.endTrace(trace, Tracer.Trace.TraceStatus.COMPLETED);
        Tracer.Trace done = tracer.getCompletedTraces().stream().filter(t -> t.id().equals(trace)).findFirst().orElseThrow();
        assertEquals(Tracer.Trace.TraceStatus.COMPLETED, done.status());
        assertTrue(done.spans().get(0).isComplete());
        // endTrace leaves open spans incomplete: the parse span keeps its id and is not closed.
        assertFalse(done.spans().get(1).isComplete());
        assertEquals(open, done.spans().get(1).id());
        assertNull(tracer.getTrace(trace));
        // Starting a span on an unknown trace id returns null.
        assertNull(tracer.beginSpan("diag-unknown", "x", "y"));
    }
}
