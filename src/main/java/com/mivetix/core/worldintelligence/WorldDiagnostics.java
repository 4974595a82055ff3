/*
 * Counts errors, scans and detected structures per type in thread-safe counters, and turns them
 * into an unmodifiable report snapshot. The recording methods bump atomic counters or per-type map
 * entries. The read methods copy values out, so callers never hold live counters. reset zeroes
 * every counter and clears the error log.
 */
package com.mivetix.core.worldintelligence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Diagnostics and error tracking for the world intelligence system.
 */
public class WorldDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(WorldDiagnostics.class);

    private final AtomicLong errors = new AtomicLong();
    private final AtomicLong scans = new AtomicLong();
    private final Map<String, AtomicLong> structureCounts = new ConcurrentHashMap<>();
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();

    /**
     * Record an error from a subsystem.
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // Same-source, same-message errors share one key, so two identical calls leave errorCount
        // at 2 but only one log entry.
        String key = source + ":" + message;
        errorLog.put(key, message);
        log.warn("Error recorded from {}: {}", source, message);
    }

    /**
     * Record a scan operation.
     */
    public void recordScan() {
        scans.incrementAndGet();
    }

    /**
     * Record a detected structure.
     */
    public void recordStructureFound(String type) {
        // computeIfAbsent creates the counter atomically, so concurrent first sightings of a type
        // share one counter; a null type throws, since ConcurrentHashMap rejects null keys.
        structureCounts.computeIfAbsent(type, k -> new AtomicLong()).incrementAndGet();
    }

    /**
     * Total error count.
     */
    public long errorCount() {
        return errors.get();
    }

    /**
     * Total scan count.
     */
    public long totalScans() {
        return scans.get();
    }

    /**
     * Structure detection counts by type.
     */
    public Map<String, Long> structureCounts() {
        Map<String, Long> result = new HashMap<>();
        // Reads each counter's current value into a plain map before freezing it with Map.copyOf.
        structureCounts.forEach((k, v) -> result.put(k, v.get()));
        return Map.copyOf(result);
    }

    /**
     * Generate a diagnostic report.
     */
    public DiagnosticReport generateReport() {
        DiagnosticReport report = new DiagnosticReport(
                errors.get(),
                scans.get(),
                structureCounts()
        );
        log.info("Generated diagnostic report: {} errors, {} scans, {} structure types",
                report.errorCount(), report.totalScans(), report.structureCounts().size());
        return report;
    }

    /**
     * Reset all diagnostic counters.
     */
    public void reset() {
        errors.set(0);
        scans.set(0);
        // Cleared types vanish entirely, so later reports omit them rather than show zero.
        structureCounts.clear();
        errorLog.clear();
    }

    /**
     * Diagnostic report record.
     */
    public static record DiagnosticReport(
            long errorCount,
            long totalScans,
            Map<String, Long> structureCounts
    ) {
        public DiagnosticReport {
            // Copies again so a report stays unmodifiable even when built from a mutable map.
            structureCounts = Map.copyOf(structureCounts);
        }
    }
}
