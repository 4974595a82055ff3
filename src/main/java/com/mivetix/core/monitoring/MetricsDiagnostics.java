/*
 * An append-only in-memory log of diagnostic messages from monitoring components, each stamped
 * with the current time and a severity string.
 */
package com.mivetix.core.monitoring;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetricsDiagnostics {
    public record DiagnosticEntry(Instant timestamp, String component, String severity, String message) {}

    /**
     * A copy-on-write list: reads never lock, and entries stay until clear is called.
     */
    private final List<DiagnosticEntry> entries = new CopyOnWriteArrayList<>();

    public void reportError(String component, String message) {
        entries.add(new DiagnosticEntry(Instant.now(), component, "ERROR", message));
    }

    public void reportWarning(String component, String message) {
        entries.add(new DiagnosticEntry(Instant.now(), component, "WARNING", message));
    }

    public void reportInfo(String component, String message) {
        entries.add(new DiagnosticEntry(Instant.now(), component, "INFO", message));
    }

    public List<DiagnosticEntry> getByComponent(String component) {
        return entries.stream().filter(e -> e.component().equals(component)).toList();
    }

    /**
     * Matches the severity string exactly and case-sensitively, so only "ERROR", "WARNING" and
     * "INFO" ever match entries.
     */
    public List<DiagnosticEntry> getBySeverity(String severity) {
        return entries.stream().filter(e -> e.severity().equals(severity)).toList();
    }

    public List<DiagnosticEntry> getAll() { return List.copyOf(entries); }
    public void clear() { entries.clear(); }
}
