/*
 * Immutable event with an ID, category, name, data map and timestamp. The three-argument
 * constructor creates a fresh random UUID and takes the current time. The five-argument one keeps
 * the given ID and timestamp, so a derived copy such as a filtered one keeps the identity of its
 * source.
 */
package com.mivetix.core.telemetry;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Represents a single telemetry event.
 */
public class TelemetryEvent {

    private final String eventId;
    private final MetricCategory category;
    private final String name;
    private final Map<String, Object> data;
    private final Instant timestamp;

    public TelemetryEvent(MetricCategory category, String name, Map<String, Object> data) {
        this.eventId = UUID.randomUUID().toString();
        this.category = category;
        this.name = name;
        // Map.copyOf makes the stored data immutable and throws NullPointerException on a null
        // map, key or value.
        this.data = Map.copyOf(data);
        this.timestamp = Instant.now();
    }

    public TelemetryEvent(String eventId, MetricCategory category, String name,
                          Map<String, Object> data, Instant timestamp) {
        this.eventId = eventId;
        this.category = category;
        this.name = name;
        this.data = Map.copyOf(data);
        this.timestamp = timestamp;
    }

    public String eventId() { return eventId; }
    public MetricCategory category() { return category; }
    public String name() { return name; }
    public Map<String, Object> data() { return data; }
    public Instant timestamp() { return timestamp; }
}
