/*
 * Per-user continuity status; times are epoch milliseconds, or 0 when none exist.
 */
package com.mivetix.core.cloudcontinuity;

public record ContinuityStatus(boolean active, long lastSnapshot, long lastRestore, int pendingChanges) {}
