/*
 * One analytics event as received from a client. The constructor requires an event id and type. A
 * missing payload becomes an empty map, a missing consent state becomes "granted", and a missing
 * schema version becomes "1.0", which SchemaValidator then looks up.
 */
package com.mivetix.core.analyticsservice;

import java.util.Map;

public record AnalyticsEvent(
    String eventId, String userId, String deviceId,
    String sessionId, String application, String version,
    String platform, long timestamp, String eventType,
    Map<String, String> payload, String consentState, String schemaVersion
) {
    public AnalyticsEvent {
        if (eventId == null) throw new IllegalArgumentException("eventId must not be null");
        if (eventType == null) throw new IllegalArgumentException("eventType must not be null");
        if (payload == null) payload = Map.of();
        if (consentState == null) consentState = "granted";
        if (schemaVersion == null) schemaVersion = "1.0";
    }
}
