package com.mivetix.core.telemetryservice;

/**
 * Result of emitting a telemetry event.
 */
public record EmitResult(boolean success, String eventId, String message) {}
