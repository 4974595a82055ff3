/*
 * Keeps an in-memory, bounded log of diagnostic events and a map of named metrics, and notifies
 * registered listeners synchronously as each event is recorded. recordEvent is the single path for
 * events; the severity helpers only fix the level. Readers get copies or filtered lists, and
 * collectSnapshot combines collector readings with the metrics and the event count. Disabling
 * stops event recording but not metric updates.
 */
package com.mivetix.core.diagnostics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Telemetry manager — collects local diagnostic data.
 */
public class TelemetryManager {
    private static final Logger log = LoggerFactory.getLogger(TelemetryManager.class);

    private final List<DiagnosticEvent> eventLog = new CopyOnWriteArrayList<>();
    private final Map<String, Object> metrics = new ConcurrentHashMap<>();
    private final List<Consumer<DiagnosticEvent>> listeners = new CopyOnWriteArrayList<>();
    private final DiagnosticsCollector collector = new DiagnosticsCollector();
    private volatile boolean enabled = true;
    private int maxLogSize = 1000;

    /** Record a diagnostic event. */
    public void recordEvent(String source, String message, DiagnosticSeverity severity) {
        if (!enabled) return;
        DiagnosticEvent event = new DiagnosticEvent(
            UUID.randomUUID().toString(), source, message, severity,
            null, Thread.currentThread().threadId(), "");
        eventLog.add(event);
        // Trimming drops only the oldest entry after each append. With the default limit of 1000,
        // for example, the 1001st append removes entry 0. A lowered limit therefore shrinks the
        // log by only one entry per new event.
        if (eventLog.size() > maxLogSize) eventLog.remove(0);
        // Listeners run on the recording thread after the event is stored; an exception from one
        // skips the later listeners and reaches the caller.
        listeners.forEach(l -> l.accept(event));
    }

    /** Record error event. */
    public void recordError(String source, String message) {
        recordEvent(source, message, DiagnosticSeverity.ERROR);
    }

    /** Record warning event. */
    public void recordWarning(String source, String message) {
        recordEvent(source, message, DiagnosticSeverity.WARNING);
    }

    /** Record info event. */
    public void recordInfo(String source, String message) {
        recordEvent(source, message, DiagnosticSeverity.INFO);
    }

    /** Set a metric value. */
    public void setMetric(String name, Object value) { metrics.put(name, value); }

    /** Get a metric value. */
    @SuppressWarnings("unchecked")
    public <T> T getMetric(String name) { return (T) metrics.get(name); }

    /** Get all metrics. */
    public Map<String, Object> getMetrics() { return Map.copyOf(metrics); }

    /** Get all events at or above a severity level. */
    public List<DiagnosticEvent> getEvents(DiagnosticSeverity minSeverity) {
        // The comparison uses declaration order, DEBUG lowest and CRITICAL highest, so WARNING
        // keeps WARNING, ERROR and CRITICAL events.
        return eventLog.stream()
            .filter(e -> e.severity().ordinal() >= minSeverity.ordinal())
            .toList();
    }

    /** Get recent events. */
    public List<DiagnosticEvent> getRecentEvents(int limit) {
        int size = eventLog.size();
        // Returns the newest limit events, oldest first; with 1000 stored and a limit of 50, that
        // is indexes 950 to 999.
        if (size <= limit) return List.copyOf(eventLog);
        return List.copyOf(eventLog.subList(size - limit, size));
    }

    /** Register an event listener. */
    public void onEvent(Consumer<DiagnosticEvent> listener) { listeners.add(listener); }

    /** Collect a diagnostics snapshot. */
    public Map<String, Object> collectSnapshot() {
        Map<String, Object> snapshot = new LinkedHashMap<>();
        snapshot.put("system", collector.collectSystemInfo());
        snapshot.put("memory", collector.collectMemoryInfo());
        snapshot.put("threads", collector.collectThreadInfo());
        snapshot.put("gc", collector.collectGcInfo());
        // The metrics are copied, so the snapshot does not change with later setMetric calls.
        snapshot.put("metrics", Map.copyOf(metrics));
        snapshot.put("eventCount", eventLog.size());
        return snapshot;
    }

    /** Enable or disable telemetry. */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }

    /** Set maximum event log size. */
    public void setMaxLogSize(int size) { maxLogSize = size; }

    /** Get event count. */
    public int eventCount() { return eventLog.size(); }

    /** Clear all events and metrics. */
    public void clear() { eventLog.clear(); metrics.clear(); }
}
