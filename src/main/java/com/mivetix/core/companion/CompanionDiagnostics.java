/*
 * Thread-safe event counters for the companion features, each an AtomicLong raised by a record
 * method and read back singly or together as a CompanionReport.
 */
package com.mivetix.core.companion;

import java.util.concurrent.atomic.AtomicLong;

public class CompanionDiagnostics {
    private final AtomicLong devices = new AtomicLong(0);
    private final AtomicLong syncs = new AtomicLong(0);
    private final AtomicLong successfulSyncs = new AtomicLong(0);
    private final AtomicLong failedSyncs = new AtomicLong(0);
    private final AtomicLong notifications = new AtomicLong(0);
    private final AtomicLong errors = new AtomicLong(0);

    public void recordDeviceRegistered() {
        devices.incrementAndGet();
    }

    public void recordSync() {
        syncs.incrementAndGet();
    }

    public void recordSuccessfulSync() {
        successfulSyncs.incrementAndGet();
    }

    public void recordFailedSync() {
        failedSyncs.incrementAndGet();
    }

    public void recordNotificationSent() {
        notifications.incrementAndGet();
    }

    public void recordError() {
        errors.incrementAndGet();
    }

    public long totalDevices() {
        return devices.get();
    }

    public long totalSyncs() {
        return syncs.get();
    }

    public long successfulSyncs() {
        return successfulSyncs.get();
    }

    public long failedSyncs() {
        return failedSyncs.get();
    }

    public long totalNotifications() {
        return notifications.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Share of recorded syncs that succeeded, e.g. 3 successes over 4 syncs gives 0.75; with no
     * syncs it returns 0.0 instead of dividing by zero.
     */
    public double syncSuccessRate() {
        long total = syncs.get();
        if (total == 0) return 0.0;
        return (double) successfulSyncs.get() / total;
    }

    public CompanionReport generateReport() {
        // Each counter is read separately, so under concurrent updates the fields are not one
        // atomic snapshot; generatedAt is the time of this call.
        return new CompanionReport(
                devices.get(), syncs.get(), successfulSyncs.get(), failedSyncs.get(),
                notifications.get(), errors.get(), syncSuccessRate(), System.currentTimeMillis()
        );
    }
}
