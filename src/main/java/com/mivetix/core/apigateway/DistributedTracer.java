/*
 * Records trace spans under generated trace ids, each with its own list of timestamped event
 * strings. startTrace stores an open span with durationMs 0, and endTrace swaps in a copy carrying
 * the elapsed milliseconds. getActiveTraces treats durationMs 0 as still open. Events can only be
 * added to ids created by startTrace.
 */
package com.mivetix.core.apigateway;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DistributedTracer {
    private final Map<String, TraceSpan> traces = new ConcurrentHashMap<>();
    private final Map<String, List<String>> traceEvents = new ConcurrentHashMap<>();

    public record TraceSpan(String traceId, String operation, long startTime, Map<String, String> tags, long durationMs) {}

    public TraceSpan startTrace(String operation, Map<String, String> tags) {
        if (operation == null) operation = "unknown";
        String traceId = "trace_" + UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        // Map.copyOf keeps the caller's later changes to the tags out of the span, and it throws
        // on null keys or values.
        TraceSpan span = new TraceSpan(traceId, operation, now, tags != null ? Map.copyOf(tags) : Map.of(), 0);
        traces.put(traceId, span);
        traceEvents.put(traceId, new ArrayList<>());
        return span;
    }

    /**
     * The record is immutable, so ending stores a new span with the same id, start and tags;
     * ending again recomputes the duration from the original start.
     */
    public void endTrace(String traceId) {
        if (traceId == null) return;
        TraceSpan span = traces.get(traceId);
        if (span != null) {
            long now = System.currentTimeMillis();
            long duration = now - span.startTime();
            TraceSpan ended = new TraceSpan(traceId, span.operation(), span.startTime(), span.tags(), duration);
            traces.put(traceId, ended);
        }
    }

    public void addEvent(String traceId, String event, Map<String, String> tags) {
        if (traceId == null || event == null) return;
        List<String> events = traceEvents.get(traceId);
        if (events != null) {
            // Entries read event:millis, with :tags.toString() appended when tags are given, e.g.
            // cache:123:{k=v}.
            String eventEntry = event + ":" + System.currentTimeMillis() + (tags != null ? ":" + tags.toString() : "");
            events.add(eventEntry);
        }
    }

    public TraceSpan getTrace(String traceId) {
        if (traceId == null) return null;
        return traces.get(traceId);
    }

    public List<TraceSpan> getActiveTraces() {
        List<TraceSpan> active = new ArrayList<>();
        for (TraceSpan span : traces.values()) {
            // A span ended in the same millisecond it started keeps durationMs 0 and is still
            // listed here.
            if (span.durationMs() == 0) {
                active.add(span);
            }
        }
        return List.copyOf(active);
    }
}
