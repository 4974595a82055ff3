/*
 * Immutable record of one telemetry event. The compact constructor fills null fields with
 * defaults, such as the current time for a missing timestamp, while severity may stay null.
 */
package com.mivetix.core.diagnostics;

import java.time.Instant;

/** A recorded diagnostic event. */
public record DiagnosticEvent(
    String id, String source, String message,
    DiagnosticSeverity severity, Instant timestamp,
    long threadId, String stackTrace
) {
    public DiagnosticEvent {
        if (id == null) id = "";
        if (source == null) source = "unknown";
        if (message == null) message = "";
        if (timestamp == null) timestamp = Instant.now();
        if (stackTrace == null) stackTrace = "";
    }
}
