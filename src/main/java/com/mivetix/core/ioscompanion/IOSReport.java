/*
 * Immutable report of sync, notification, remote action and error totals.
 */
package com.mivetix.core.ioscompanion;

public record IOSReport(long totalSyncs, long successfulSyncs, long failedSyncs, long totalNotifications, long totalRemoteActions, long errorCount) {
}
