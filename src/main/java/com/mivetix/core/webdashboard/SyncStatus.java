/*
 * Immutable per-user sync state; lastSync is in epoch milliseconds and 0 before any sync.
 */
package com.mivetix.core.webdashboard;

public record SyncStatus(String userId, boolean syncing, long lastSync, int pendingConflicts, int pendingChanges) {}
