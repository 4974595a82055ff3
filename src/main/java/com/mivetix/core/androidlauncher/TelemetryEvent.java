package com.mivetix.core.androidlauncher;

import java.util.Map;

/**
 * Telemetry event with metadata.
 *
 * @param eventType event type identifier
 * @param data      event data key-value pairs
 * @param timestamp event timestamp in epoch millis
 */
public record TelemetryEvent(String eventType, Map<String, String> data, long timestamp) {
}
