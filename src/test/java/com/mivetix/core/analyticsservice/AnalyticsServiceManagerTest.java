/*
 * Exercises the analytics service. Ingest validates events against versioned schemas, passes
 * accepted events through enrichers and counts rejections. Metrics are aggregated and checked
 * against per-metric thresholds, and results are exported as JSON, CSV or on a schedule. Ingest
 * results are value records, so whole results are compared. Shared counters are read just before
 * they are asserted.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AnalyticsServiceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AnalyticsServiceManager manager() { return Hero.services().resolve(AnalyticsServiceManager.class); }

    /**
     * Builds an event with only id, a fixed user, the current time, type and schema version set;
     * every other field is null.
     */
    private static AnalyticsEvent event(String id, String type, String schema) {
        return new AnalyticsEvent(id, "u1", null, null, null, null, null, System.currentTimeMillis(), type, null, null, schema);
    }

    @Test
    void ingestsValidEventsAndRejectsInvalidOnes() {
        AnalyticsServiceManager m = manager();
        // A null schema is accepted, while an unknown version ("9.9") and an empty type both fail
        // validation. A batch returns one result per entry, including a null entry, and a null
        // batch gives an empty list.
        assertEquals(new IngestResult(true, "an-e1", "ingested"), m.ingestEvent(event("an-e1", "click", null)));
        assertEquals(new IngestResult(false, null, "null event"), m.ingestEvent(null));
        assertEquals(new IngestResult(false, "an-e2", "validation failed"), m.ingestEvent(event("an-e2", "click", "9.9")));
        assertEquals(new IngestResult(false, "an-e3", "validation failed"), m.ingestEvent(event("an-e3", "", null)));
        List<IngestResult> batch = m.ingestBatch(Arrays.asList(event("an-b1", "view", null), null));
        assertTrue(batch.get(0).success());
        assertFalse(batch.get(1).success());
        assertEquals(List.of(), m.ingestBatch(null));
    }

    @Test
    void schemaLookupReturnsTheRegisteredSchema() {
        AnalyticsServiceManager m = manager();
        EventSchema schema = new EventSchema("an-2.0", List.of("eventId", "userId"), Map.of(), "test");
        // getSchema returns the very instance that was registered. The built-in "1.0" schema
        // requires eventId and eventType. Under "an-2.0", which requires userId, an event without
        // a user is refused.
        m.schemaValidator().registerSchema("an-2.0", schema);
        assertSame(schema, m.getSchema("an-2.0"));
        assertEquals(List.of("eventId", "eventType"), m.getSchema("1.0").requiredFields());
        assertNull(m.getSchema(null));
        AnalyticsEvent noUser = new AnalyticsEvent("an-e4", null, null, null, null, null, null, 1L, "x", null, null, "an-2.0");
        assertFalse(m.ingestEvent(noUser).success());
    }

    @Test
    void healthWarnsAboutRejectedEvents() {
        AnalyticsServiceManager m = manager();
        // An unknown schema version rejects the event, yet health stays "healthy". The rejection
        // count appears as the first warning, equal to the diagnostics total.
        m.ingestEvent(event("an-h1", "click", "an-none"));
        ServiceHealth health = m.getHealth();
        assertEquals("healthy", health.status());
        assertTrue(health.warnings().stream().anyMatch(w -> w.endsWith("events rejected")), health.warnings().toString());
        assertEquals(m.diagnostics().totalRejected() + " events rejected", health.warnings().get(0));
    }

    @Test
    void aggregatesRecordedValues() {
        AnalyticsServiceManager m = manager();
        m.metricsAggregator().recordValue("an-fps", 50);
        m.metricsAggregator().recordValue("an-fps", 60);
        // The average of 50 and 60 is 55.0, from two samples. A null metric name yields an
        // "unknown" metric with no samples and one more error.
        AggregatedMetric metric = m.getAggregatedMetrics("an-fps", "1h");
        assertEquals("an-fps", metric.metricName());
        assertEquals(55.0, metric.value());
        assertEquals(2, metric.sampleCount());
        long errors = m.diagnostics().errorCount();
        AggregatedMetric none = m.getAggregatedMetrics(null, "1h");
        assertEquals("unknown", none.metricName());
        assertEquals(0, none.sampleCount());
        assertEquals(errors + 1, m.diagnostics().errorCount());
    }

    @Test
    void anomaliesUseTheLastValueAndOnlyOutOfRangeOnes() {
        AnalyticsServiceManager m = manager();
        // 20 lies below the range 30 to 144 and is reported with severity "high".
        m.anomalyDetector().setThreshold("an-lat", 30, 144);
        m.metricsAggregator().recordValue("an-lat", 20);
        List<AnomalyReport> reports = m.detectAnomalies("an-lat");
        assertEquals(1, reports.size());
        assertEquals(20.0, reports.get(0).value());
        assertEquals("high", reports.get(0).severity());
        // last value 60 is in range, although the values sum to 80 -> no anomaly
        m.metricsAggregator().recordValue("an-lat", 60);
        assertEquals(List.of(), m.detectAnomalies("an-lat"));
        // 50 and 60 are both within 0 to 100, so no anomaly, although their sum of 110 would
        // exceed it. Metrics without thresholds and null names give empty lists.
        m.anomalyDetector().setThreshold("an-sum", 0, 100);
        m.metricsAggregator().recordValue("an-sum", 50);
        m.metricsAggregator().recordValue("an-sum", 60);
        assertEquals(List.of(), m.detectAnomalies("an-sum"));
        assertEquals(List.of(), m.detectAnomalies("an-unset"));
        assertEquals(List.of(), m.detectAnomalies(null));
    }

    @Test
    void enrichersApplyToAcceptedEventsAndExportsAreWritten() {
        AnalyticsServiceManager m = manager();
        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The enricher records each event it sees. Only the accepted event reaches it, since the
        // event with the unknown schema is rejected first. It is removed afterwards so later
        // ingests run without it.
        m.eventEnricher().addEnricher("an-tag", e -> { seen.add(e.eventId()); return e; });
        assertTrue(m.ingestEvent(event("an-en1", "click", null)).success());
        m.ingestEvent(event("an-en2", "click", "an-none"));
        assertTrue(seen.contains("an-en1"));
        assertFalse(seen.contains("an-en2"));
        m.eventEnricher().removeEnricher("an-tag");
        // JSON escapes the quotes in the query. CSV wraps a query containing a comma in quotes and
        // ends the row with the "completed" status.
        String json = m.dataExporter().exportToJson("an-q \"1\"");
        assertTrue(json.contains("\"query\":\"an-q \\\"1\\\"\""), json);
        assertTrue(m.dataExporter().exportToCsv("an-q,2").endsWith(",\"an-q,2\",completed"));
        assertTrue(m.diagnostics().generateReport().totalIngested() >= 1);
    }

    @Test
    void cancelledScheduledExportStopsRunning() throws Exception {
        DataExporter exporter = manager().dataExporter();
        // After the first sleep the export has had time to run. Following the cancel, the second
        // sleep gives any remaining run time to overwrite the status, and the status must still be
        // "cancelled".
        exporter.scheduleExport("an-sched", "json", 50);
        ExportRecord record = exporter.getExportHistory().stream().filter(r -> r.query().equals("an-sched")).findFirst().orElseThrow();
        Thread.sleep(120);
        exporter.cancelExport(record.id());
        Thread.sleep(200);
        assertEquals("cancelled", exporter.getExportHistory().stream()
            .filter(r -> r.id().equals(record.id())).findFirst().orElseThrow().status());
    }
}
