/*
 * Outcome of one script run: success flag, output, duration, error.
 */
package com.mivetix.core.scripting;

public record ExecutionResult(boolean success, String scriptId, Object output, long durationMs, String error) {}
