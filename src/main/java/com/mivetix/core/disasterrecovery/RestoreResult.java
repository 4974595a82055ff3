/*
 * Outcome of one restore, with completion time and duration.
 */
package com.mivetix.core.disasterrecovery;

public record RestoreResult(
    String backupId,
    String environment,
    boolean success,
    long restoredAt,
    long durationMs,
    String message
) {}
