/*
 * Sync totals with wall-clock duration; all zero before the first sync.
 */
package com.mivetix.core.ioscompanion;

public record SyncSummary(int syncedProjects, int conflictsResolved, long durationMs) {
}
