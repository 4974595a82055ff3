/*
 * Tests the telemetryservice components one at a time, each resolved as a shared service after
 * HeroBootstrap.start: the EventCollector queue, per-session consent and user-id anonymising in
 * ConsentFilter, batch counting and compression in BatchProcessor, windowed aggregation in
 * AggregationEngine, and the TelemetryDiagnostics counters. Because these services keep state
 * across tests, each test either clears the state first or compares a report taken before with one
 * taken after its own calls.
 */
package com.mivetix.core.telemetryservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TelemetryServiceTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Only the id and session id vary between events; all other fields are fixed, so the batch
     * byte sizes expected below depend on these fixed values.
     */
    private static TelemetryEvent event(String id, String sessionId) {
        return new TelemetryEvent(id, sessionId, "dev", 1L, "hud", "fps", 60.0, "f/s", "INFO", "linux", "1.0", "c1");
    }

    @Test
    void collectorQueuesUntilFlush() {
        EventCollector collector = get(EventCollector.class);
        // The collector is shared, so it is cleared first to make the pending counts below exact.
        collector.clear();
        TelemetryEvent a = event("ts-e1", "ts-s1");
        TelemetryEvent b = event("ts-e2", "ts-s1");
        assertTrue(collector.collect(a));
        assertTrue(collector.collect(b));
        // Null is refused with false and is not queued, so two events are pending.
        assertFalse(collector.collect(null));
        assertEquals(2, collector.getPendingCount());
        // Reading returns the oldest events up to the limit without removing them; the flush that
        // follows still drains both.
        assertEquals(List.of(a), collector.getCollectedEvents(1));
        // Flush returns the number of events it drained and leaves the queue empty.
        assertEquals(2, collector.flush());
        assertEquals(0, collector.getPendingCount());
        assertEquals(List.of(), collector.getCollectedEvents(10));
    }

    @Test
    void consentIsKeyedBySessionAndIdsAreHashed() {
        ConsentFilter consent = get(ConsentFilter.class);
        // Consent is stored per session id. A session that was denied, a session never set, a null
        // session id and a null event are all refused.
        consent.setConsent("ts-sess-1", true);
        consent.setConsent("ts-sess-2", false);
        assertTrue(consent.isAllowed(event("ts-c1", "ts-sess-1")));
        assertFalse(consent.isAllowed(event("ts-c2", "ts-sess-2")));
        assertFalse(consent.isAllowed(event("ts-c3", "ts-sess-unknown")));
        assertFalse(consent.isAllowed(event("ts-c4", null)));
        assertFalse(consent.isAllowed(null));
        assertTrue(consent.hasConsent("ts-sess-1"));
        assertFalse(consent.hasConsent("ts-sess-unknown"));
        // A non-empty id always maps to the same 16-character hex string, so this expected value
        // must change whenever the hashing changes. Empty and null ids both become "anonymous".
        assertEquals("2bd806c97f0e00af", consent.anonymizeUserId("alice"));
        assertEquals("anonymous", consent.anonymizeUserId(""));
        assertEquals("anonymous", consent.anonymizeUserId(null));
    }

    @Test
    void batchesCountFailuresAndRoundTrip() {
        BatchProcessor batches = get(BatchProcessor.class);
        TelemetryEvent a = event("ts-b1", "s");
        TelemetryEvent b = event("ts-b2", "s");
        // Arrays.asList is used because List.of rejects null elements. The null entry and the
        // event with a null id are the two failures, and a and b are the two processed.
        BatchResult result = batches.processBatch(Arrays.asList(a, null, event(null, "s"), b));
        assertEquals(2, result.processed());
        assertEquals(2, result.failed());
        // The expected byte total depends on the fixed field values chosen in event, so editing
        // that helper changes this sum.
        assertEquals(64 + 54 + 64, result.totalSizeBytes());
        // An empty batch gives an all-zero result, not an error.
        assertEquals(new BatchResult(0, 0, 0, 0), batches.processBatch(List.of()));
        assertEquals(List.of(a, b), batches.decompressBatch(batches.compressBatch(List.of(a, b))));
        // Empty or unreadable bytes decode to an empty list instead of throwing.
        assertEquals(List.of(), batches.decompressBatch(new byte[0]));
        assertEquals(List.of(), batches.decompressBatch(new byte[] {1, 2, 3}));
    }

    @Test
    void aggregatesOverWindowsKeepFractions() {
        AggregationEngine engine = get(AggregationEngine.class);
        engine.recordValue("ts-cpu", 0.75, Map.of());
        AggregatedTelemetry minute = engine.aggregate("ts-cpu", "1m");
        assertEquals(0.75, minute.value());
        assertEquals(1, minute.sampleCount());
        assertEquals(0.75, engine.getCurrentValue("ts-cpu"));
        engine.recordValue("ts-cpu", 1.9, Map.of("host", "a"));
        assertEquals(1.9, engine.getCurrentValue("ts-cpu"));
        // Worked example: the 5m window averages 0.75 and 1.9 to (0.75 + 1.9) / 2 = 1.325. The
        // delta absorbs floating-point rounding.
        assertEquals(1.325, engine.aggregate("ts-cpu", "5m").value(), 1e-9);
        assertEquals(2, engine.aggregate("ts-cpu", "all").sampleCount());
        // A history limit of 1 keeps only the most recent sample, 1.9.
        assertEquals(List.of(1.9), engine.getHistory("ts-cpu", 1).stream().map(AggregatedTelemetry::value).toList());
        // An unknown metric gives zero value and zero samples, and an empty history, rather than
        // null.
        AggregatedTelemetry unknown = engine.aggregate("ts-none", "1h");
        assertEquals(0, unknown.value());
        assertEquals(0, unknown.sampleCount());
        assertEquals(0, engine.getCurrentValue("ts-none"));
        assertEquals(List.of(), engine.getHistory("ts-none", 5));
    }

    @Test
    void diagnosticsReportCountsWhatIsRecorded() {
        TelemetryDiagnostics diagnostics = get(TelemetryDiagnostics.class);
        TelemetryServiceReport before = diagnostics.generateReport();
        diagnostics.recordEventEmitted();
        diagnostics.recordEventEmitted();
        diagnostics.recordEventDropped();
        diagnostics.recordBatchProcessed();
        diagnostics.recordError("ts-src", "ts-boom");
        TelemetryServiceReport after = diagnostics.generateReport();
        assertEquals(before.totalEmitted() + 2, after.totalEmitted());
        assertEquals(before.totalDropped() + 1, after.totalDropped());
        assertEquals(before.totalBatches() + 1, after.totalBatches());
        assertEquals(before.errorCount() + 1, after.errorCount());
        // emitRate is emitted / (emitted + dropped). For example, starting from zero, 2 emitted
        // and 1 dropped give 2/3.
        assertEquals((double) after.totalEmitted() / (after.totalEmitted() + after.totalDropped()), after.emitRate());
        // Each error is stored as the source in square brackets, then a space, then the message.
        assertTrue(after.errors().contains("[ts-src] ts-boom"));
    }
}
