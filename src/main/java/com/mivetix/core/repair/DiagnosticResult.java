/*
 * Immutable diagnosis outcome: component, status text, message and elapsed milliseconds.
 */
package com.mivetix.core.repair;

public record DiagnosticResult(String component, String status, String message, long durationMs) {}
