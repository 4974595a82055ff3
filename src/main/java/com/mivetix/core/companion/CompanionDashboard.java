/*
 * Snapshot of one user's devices, notifications, last sync time and downloads.
 */
package com.mivetix.core.companion;

import java.util.List;

public record CompanionDashboard(
    String userId,
    int totalDevices,
    int activeDevices,
    int pendingNotifications,
    int unreadNotifications,
    long lastSyncTimestamp,
    List<DownloadItem> recentDownloads
) {}
