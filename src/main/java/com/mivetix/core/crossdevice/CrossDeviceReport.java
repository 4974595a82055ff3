/*
 * Values of the seven diagnostics counters as read by CrossDeviceDiagnostics.generateReport.
 */
package com.mivetix.core.crossdevice;

public record CrossDeviceReport(
        long totalSyncs,
        long successfulSyncs,
        long failedSyncs,
        long totalConflicts,
        long conflictsResolved,
        long notificationsSent,
        long errorCount
) {}
