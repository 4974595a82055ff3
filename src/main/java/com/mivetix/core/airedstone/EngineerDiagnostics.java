/*
 * Holds failure records in memory and summarizes them. recordFailure stores each record under a
 * fresh random id with the current instant. generateReport counts records by severity and returns
 * a snapshot of all of them. recentRecords sorts by timestamp to give the newest first, and clear
 * empties the store.
 */
package com.mivetix.core.airedstone;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects diagnostics on redstone engineering failures.
 */
public class EngineerDiagnostics {

    public record DiagnosticRecord(String id, String component, String message, String severity, Instant timestamp) {}
    public record DiagnosticReport(long errorCount, long warningCount, List<DiagnosticRecord> records) {}

    private final Map<String, DiagnosticRecord> records = new ConcurrentHashMap<>();

    public DiagnosticRecord recordFailure(String component, String message, String severity) {
        String id = UUID.randomUUID().toString();
        DiagnosticRecord record = new DiagnosticRecord(id, component, message, severity, Instant.now());
        records.put(id, record);
        return record;
    }

    public DiagnosticReport generateReport() {
        // Severity is matched exactly and case-sensitively; a record marked "warning" or "error"
        // is counted in neither total but still appears in the records list.
        long errors = records.values().stream().filter(r -> r.severity().equals("ERROR")).count();
        long warnings = records.values().stream().filter(r -> r.severity().equals("WARN")).count();
        // The list is a copy, in the map's iteration order, not sorted by time.
        return new DiagnosticReport(errors, warnings, List.copyOf(records.values()));
    }

    public void clear() {
        records.clear();
    }

    public List<DiagnosticRecord> recentRecords(int limit) {
        // Sorted newest first, so a limit of 3 gives the three latest; a negative limit makes
        // Stream.limit throw IllegalArgumentException.
        return records.values().stream()
                .sorted((a, b) -> b.timestamp().compareTo(a.timestamp()))
                .limit(limit)
                .toList();
    }
}
