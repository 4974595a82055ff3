/*
 * Outcome of ingesting one event; a null message becomes an empty string.
 */
package com.mivetix.core.analyticsservice;

public record IngestResult(boolean success, String eventId, String message) {
    public IngestResult {
        if (message == null) message = "";
    }
}
