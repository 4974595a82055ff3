/*
 * Point-in-time copy of the companion counters and sync success rate, stamped with generation
 * time.
 */
package com.mivetix.core.companion;

public record CompanionReport(
    long totalDevices,
    long totalSyncs,
    long successfulSyncs,
    long failedSyncs,
    long totalNotifications,
    long totalErrors,
    double syncSuccessRate,
    long generatedAt
) {}
