/*
 * Counts loads, plays, syncs and errors in atomic counters that callers bump through the record
 * methods, and keeps a map of error messages. The read methods and generateReport return current
 * counter values, and reset puts everything back to zero.
 */
package com.mivetix.core.emotes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides diagnostics and error reporting for emote subsystem.
 */
public class EmoteDiagnostics {
    /**
     * Diagnostic report.
     */
    public record EmoteReport(
        long totalLoads,
        long totalPlays,
        long totalSyncs,
        long errorCount
    ) {}

    private static final Logger log = LoggerFactory.getLogger(EmoteDiagnostics.class);
    private final AtomicLong loads = new AtomicLong();
    private final AtomicLong plays = new AtomicLong();
    private final AtomicLong syncs = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();

    /**
     * Record animation load.
     */
    public void recordLoad(String emoteId) {
        loads.incrementAndGet();
    }

    /**
     * Record emote play.
     */
    public void recordPlay(String emoteId) {
        plays.incrementAndGet();
    }

    /**
     * Record state sync.
     */
    public void recordSync(String playerId) {
        syncs.incrementAndGet();
    }

    /**
     * Record error.
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // The key joins the source with the global error count read after the increment, so an
        // error from "net" that brings the total to 3 is stored under "net:3".
        errorLog.put(source + ":" + errors.get(), message);
        log.warn("Emote error from {}: {}", source, message);
    }

    /**
     * Get total loads.
     */
    public long totalLoads() {
        return loads.get();
    }

    /**
     * Get total plays.
     */
    public long totalPlays() {
        return plays.get();
    }

    /**
     * Get total syncs.
     */
    public long totalSyncs() {
        return syncs.get();
    }

    /**
     * Get error count.
     */
    public long errorCount() {
        return errors.get();
    }

    /**
     * Generate diagnostic report.
     */
    public EmoteReport generateReport() {
        // Each counter is read separately, so increments made while the report is built may show
        // up in some fields and not in others.
        EmoteReport report = new EmoteReport(loads.get(), plays.get(), syncs.get(), errors.get());
        log.info("Generated emote report: {} loads, {} plays, {} syncs, {} errors", 
            report.totalLoads(), report.totalPlays(), report.totalSyncs(), report.errorCount());
        return report;
    }

    /**
     * Reset diagnostics.
     */
    public void reset() {
        // Counters and the error map are cleared one after another; a report generated afterwards
        // starts from zero.
        loads.set(0);
        plays.set(0);
        syncs.set(0);
        errors.set(0);
        errorLog.clear();
    }
}
