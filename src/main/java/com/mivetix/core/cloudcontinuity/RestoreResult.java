/*
 * Outcome of restoring a snapshot; restoredItems is 0 on failure.
 */
package com.mivetix.core.cloudcontinuity;

public record RestoreResult(boolean success, String snapshotId, String message, int restoredItems) {}
