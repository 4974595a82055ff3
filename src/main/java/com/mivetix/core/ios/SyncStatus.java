/*
 * Sync state label, last sync time, pending change and conflict counts.
 */
package com.mivetix.core.ios;

public record SyncStatus(String status, long lastSync, int pendingChanges, int pendingConflicts) {}
