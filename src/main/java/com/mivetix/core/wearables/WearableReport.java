/*
 * Snapshot of the WearableDiagnostics counters and success rate, with its generation time.
 */
package com.mivetix.core.wearables;

public record WearableReport(long totalDevices, long totalNotifications, long successfulNotifications, long failedNotifications, long totalErrors, double deliverySuccessRate, long generatedAt) {}
