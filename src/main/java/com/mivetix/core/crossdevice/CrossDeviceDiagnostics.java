/*
 * Counts cross-device activity with separate atomic counters: syncs split into successes and
 * failures, conflicts found and resolved, notifications, and errors. CrossDeviceSyncManager calls
 * the record methods, and generateReport copies the current values into a CrossDeviceReport.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class CrossDeviceDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(CrossDeviceDiagnostics.class);

    private final AtomicLong totalSyncs = new AtomicLong();
    private final AtomicLong successfulSyncs = new AtomicLong();
    private final AtomicLong failedSyncs = new AtomicLong();
    private final AtomicLong totalConflicts = new AtomicLong();
    private final AtomicLong conflictsResolved = new AtomicLong();
    private final AtomicLong notificationsSent = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    /**
     * Each call raises the total and exactly one of the success or failure counters, so the total
     * equals their sum as long as only this method writes them. The device id is not stored.
     */
    public void recordSync(String deviceId, boolean success) {
        totalSyncs.incrementAndGet();
        if (success) {
            successfulSyncs.incrementAndGet();
        } else {
            failedSyncs.incrementAndGet();
        }
    }

    public void recordConflict() {
        totalConflicts.incrementAndGet();
    }

    public void recordConflictResolved() {
        conflictsResolved.incrementAndGet();
    }

    public void recordNotification() {
        notificationsSent.incrementAndGet();
    }

    /**
     * Besides counting the error, it logs the source and message at error level.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Cross-device error from {}: {}", source, message);
    }

    public long totalSyncs() { return totalSyncs.get(); }
    public long successfulSyncs() { return successfulSyncs.get(); }
    public long failedSyncs() { return failedSyncs.get(); }
    public long totalConflicts() { return totalConflicts.get(); }
    public long conflictsResolved() { return conflictsResolved.get(); }
    public long notificationsSent() { return notificationsSent.get(); }
    public long errorCount() { return errorCount.get(); }

    /**
     * Each counter is read separately, so a report taken while other threads are recording can mix
     * values from slightly different moments.
     */
    public CrossDeviceReport generateReport() {
        return new CrossDeviceReport(
                totalSyncs.get(), successfulSyncs.get(), failedSyncs.get(),
                totalConflicts.get(), conflictsResolved.get(),
                notificationsSent.get(), errorCount.get());
    }
}
