/*
 * Outcome of a sync call: success flag, items synced, conflicts and a message.
 */
package com.mivetix.core.cloudsync;

public record SyncResult(boolean success, int syncedCount, int conflictCount, String message) {}
