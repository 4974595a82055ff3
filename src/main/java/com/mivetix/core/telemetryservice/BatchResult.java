package com.mivetix.core.telemetryservice;

/**
 * Result of batch processing.
 */
public record BatchResult(int processed, int failed, long totalSizeBytes, long durationMs) {}
