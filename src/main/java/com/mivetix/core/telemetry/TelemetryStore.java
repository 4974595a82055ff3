/*
 * Keeps events in one list per category, and each list is created on the first add for its
 * category. Reads return immutable copies, while drainAll copies every event out and then clears
 * all buckets.
 */
package com.mivetix.core.telemetry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * In-memory telemetry event store with per-category buckets.
 */
public class TelemetryStore {

    private final Map<MetricCategory, List<TelemetryEvent>> events = new ConcurrentHashMap<>();

    public void add(TelemetryEvent event) {
        events.computeIfAbsent(event.category(), k -> new java.util.ArrayList<>()).add(event);
    }

    public List<TelemetryEvent> getByCategory(MetricCategory category) {
        return List.copyOf(events.getOrDefault(category, List.of()));
    }

    public List<TelemetryEvent> getAll() {
        // Events come out grouped by category in the map's iteration order, not in overall
        // recording order.
        return events.values().stream()
                .flatMap(List::stream)
                .collect(Collectors.toUnmodifiableList());
    }

    public int count() {
        return events.values().stream().mapToInt(List::size).sum();
    }

    public int countByCategory(MetricCategory category) {
        // Reads the live bucket size without copying; an empty or unknown category gives 0.
        return events.getOrDefault(category, List.of()).size();
    }

    public void clear() {
        events.clear();
    }

    public void clear(MetricCategory category) {
        events.remove(category);
    }

    public List<TelemetryEvent> drainAll() {
        // The list is taken before clear() runs, so the returned list stays filled after the
        // buckets are emptied.
        var all = new java.util.ArrayList<>(getAll());
        clear();
        return all;
    }
}
