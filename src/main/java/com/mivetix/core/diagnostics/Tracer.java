/*
 * Tracks running traces by id and moves each one to a bounded list of completed traces when it
 * ends. Spans are appended to a running trace's span list and, since the records are immutable,
 * replaced in place by an ended copy. Every span operation needs the trace still running;
 * otherwise it does nothing or returns null. Completed traces keep their span list, so spans not
 * ended before endTrace stay open.
 */
package com.mivetix.core.diagnostics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Lightweight span/trace tracer for diagnostic operations. */
public class Tracer {
    private static final Logger log = LoggerFactory.getLogger(Tracer.class);

    /** A trace span. */
    public record TraceSpan(String id, String parentId, String name,
                            String subsystem, Instant startTime,
                            Instant endTime, Duration duration,
                            Map<String, String> tags, List<TraceSpan> children) {
        /**
         * A span counts as complete once endSpan has replaced it with a copy that carries an end
         * time.
         */
        public boolean isComplete() { return endTime != null; }
    }

    /** A trace — a list of spans. */
    public record Trace(String id, String name, Instant startTime,
                        Instant endTime, Duration duration,
                        List<TraceSpan> spans,
                        Trace.TraceStatus status) {
        public enum TraceStatus { RUNNING, COMPLETED, FAILED }
    }

    private final Map<String, Trace> traces = new ConcurrentHashMap<>();
    private final List<Trace> completedTraces = new CopyOnWriteArrayList<>();
    private volatile boolean enabled = true;
    private volatile int maxCompletedTraces = 100;

    /** Start a new trace. */
    public String beginTrace(String name) {
        String id = UUID.randomUUID().toString();
        Instant now = Instant.now();
        Trace trace = new Trace(id, name, now, null, null,
            new CopyOnWriteArrayList<>(), Trace.TraceStatus.RUNNING);
        traces.put(id, trace);
        log.debug("Trace started: {} ({})", name, id);
        return id;
    }

    /** End a trace. */
    public void endTrace(String traceId, Trace.TraceStatus status) {
        Trace trace = traces.remove(traceId);
        if (trace != null) {
            // Instant.now() is called twice here, so endTime and the end of the measured duration
            // can differ slightly.
            Trace completed = new Trace(trace.id(), trace.name(), trace.startTime(),
                Instant.now(), Duration.between(trace.startTime(), Instant.now()),
                trace.spans(), status);
            completedTraces.add(completed);
            // Only the oldest completed trace is dropped per call, so at most maxCompletedTraces
            // (100 by default) are kept once that bound has been reached.
            if (completedTraces.size() > maxCompletedTraces) completedTraces.remove(0);
            log.debug("Trace ended: {} ({}) - {}", trace.name(), traceId, status);
        }
    }

    /** Start a span within a trace. */
    public String beginSpan(String traceId, String name, String subsystem) {
        Trace trace = traces.get(traceId);
        // An unknown or already ended trace id gives null, so the caller gets no span id to end
        // later.
        if (trace == null) return null;
        String spanId = UUID.randomUUID().toString();
        // parentId holds the trace id, not another span's id. Tags start empty, and children start
        // as a modifiable empty list.
        TraceSpan span = new TraceSpan(spanId, traceId, name, subsystem,
            Instant.now(), null, null, Map.of(), new CopyOnWriteArrayList<>());
        trace.spans().add(span);
        return spanId;
    }

    /** End a span. */
    public void endSpan(String traceId, String spanId) {
        Trace trace = traces.get(traceId);
        if (trace == null) return;
        // Linear search by span id. An unknown id leaves the trace unchanged, and a span ended
        // twice gets a new end time measured from its original start.
        for (int i = 0; i < trace.spans().size(); i++) {
            TraceSpan s = trace.spans().get(i);
            if (s.id().equals(spanId)) {
                Instant now = Instant.now();
                TraceSpan completed = new TraceSpan(s.id(), s.parentId(), s.name(),
                    s.subsystem(), s.startTime(), now,
                    Duration.between(s.startTime(), now), s.tags(), s.children());
                trace.spans().set(i, completed);
                break;
            }
        }
    }

    /** Get a trace by ID. */
    public Trace getTrace(String traceId) { return traces.get(traceId); }

    /** Get all completed traces. */
    public List<Trace> getCompletedTraces() { return List.copyOf(completedTraces); }

    /** Get all running traces. */
    public List<Trace> getRunningTraces() { return List.copyOf(traces.values()); }

    /** Get running trace count. */
    public int runningTraceCount() { return traces.size(); }

    /** Get completed trace count. */
    public int completedTraceCount() { return completedTraces.size(); }

    /** Set enabled state. */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }

    /** Set max completed traces to keep. */
    public void setMaxCompletedTraces(int max) { maxCompletedTraces = max; }

    /** Clear all traces. */
    public void clear() { traces.clear(); completedTraces.clear(); }
}
