/*
 * Counts emitted, dropped and batched events with atomic counters, and keeps every error message,
 * tagged with its source, in a queue. generateReport reads these into one report that includes a
 * delivery rate.
 */
package com.mivetix.core.telemetryservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Diagnostics for telemetry service.
 */
public class TelemetryDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(TelemetryDiagnostics.class);

    private final AtomicLong emitted = new AtomicLong();
    private final AtomicLong dropped = new AtomicLong();
    private final AtomicLong batches = new AtomicLong();
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    public void recordEventEmitted() { emitted.incrementAndGet(); }
    public void recordEventDropped() { dropped.incrementAndGet(); }
    public void recordBatchProcessed() { batches.incrementAndGet(); }
    public void recordError(String source, String message) {
        // Errors accumulate for the life of the instance, since nothing here removes them.
        errors.add("[" + source + "] " + message);
        log.warn("Telemetry error from {}: {}", source, message);
    }

    public long totalEmitted() { return emitted.get(); }
    public long totalDropped() { return dropped.get(); }
    public long totalBatches() { return batches.get(); }
    public long errorCount() { return errors.size(); }

    /** Generate a diagnostics report. */
    public TelemetryServiceReport generateReport() {
        var total = emitted.get() + dropped.get();
        // The rate is emitted over emitted plus dropped, so 90 emitted and 10 dropped give 0.9;
        // with no events at all it is 1.0.
        double rate = total == 0 ? 1.0 : (double) emitted.get() / total;
        // Each counter is read separately, so under concurrent updates the figures in one report
        // may come from slightly different moments.
        return new TelemetryServiceReport(emitted.get(), dropped.get(), batches.get(),
                errors.size(), rate, new java.util.ArrayList<>(errors));
    }
}
