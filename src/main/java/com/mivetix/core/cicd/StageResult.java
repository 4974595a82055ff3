/*
 * Outcome of one pipeline stage, with its duration and message.
 */
package com.mivetix.core.cicd;

public record StageResult(String stageName, boolean success, long durationMs, String message) {}
