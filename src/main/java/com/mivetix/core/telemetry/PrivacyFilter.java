/*
 * Returns a copy of an event in which each data value is replaced with "[REDACTED]" when its key,
 * lower-cased, is one of a fixed set of sensitive names; the keys themselves are kept. The copy
 * keeps the original event ID, category, name and timestamp.
 */
package com.mivetix.core.telemetry;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Privacy filter to strip or redact sensitive data from telemetry events.
 */
public class PrivacyFilter {

    // Lower-case, since keys are lower-cased before lookup
    private static final Set<String> SENSITIVE_KEYS = Set.of(
            "username", "email", "ip", "uuid", "sessiontoken", "password", "authtoken"
    );

    public TelemetryEvent filter(TelemetryEvent event) {
        // Matching ignores case, so "Email" and "EMAIL" are both redacted, and all other values
        // pass through unchanged.
        Map<String, Object> filtered = event.data().entrySet().stream()
                .collect(Collectors.toUnmodifiableMap(
                        Map.Entry::getKey,
                        e -> SENSITIVE_KEYS.contains(e.getKey().toLowerCase())
                                ? "[REDACTED]"
                                : e.getValue()
                ));
        return new TelemetryEvent(
                event.eventId(), event.category(), event.name(),
                filtered, event.timestamp()
        );
    }

    public static boolean isSensitive(String key) {
        // A null key throws NullPointerException here.
        return SENSITIVE_KEYS.contains(key.toLowerCase());
    }
}
