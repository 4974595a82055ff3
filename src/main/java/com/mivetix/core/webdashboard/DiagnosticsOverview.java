/*
 * Immutable summary counts shown in the diagnostics view.
 */
package com.mivetix.core.webdashboard;

public record DiagnosticsOverview(int totalUsers, int totalDevices, long totalSyncs, int activeSessions, int pendingReports) {}
