/*
 * Dashboard snapshot from CompanionManager; profile is null when nobody is logged in.
 */
package com.mivetix.core.ioscompanion;

import java.util.List;

public record DashboardData(UserProfile profile, List<CloudProject> projects, int unreadNotifications, SyncSummary lastSync) {
}
