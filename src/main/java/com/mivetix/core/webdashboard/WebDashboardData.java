/*
 * Immutable per-user dashboard snapshot that DashboardManager.getDashboardData assembles from five
 * managers.
 */
package com.mivetix.core.webdashboard;

import java.util.List;

public record WebDashboardData(String userId, List<DeviceInfo> devices, SyncStatus sync,
                        List<ProjectSummary> projects, int unreadNotifications,
                        SubscriptionInfo subscription) {}
