/*
 * Counts iOS companion activity: syncs split by outcome, notifications, remote actions and errors.
 * Each counter is an AtomicLong, so concurrent callers don't lose increments. Callers increment
 * counters through the record methods and read single values through the matching getters.
 * generateReport copies all six values into an IOSReport. Counters only grow; nothing in the class
 * resets them.
 */
package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class iOSDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(iOSDiagnostics.class);

    private final AtomicLong totalSyncs = new AtomicLong();
    private final AtomicLong successfulSyncs = new AtomicLong();
    private final AtomicLong failedSyncs = new AtomicLong();
    private final AtomicLong totalNotifications = new AtomicLong();
    private final AtomicLong totalRemoteActions = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordSync(boolean success) {
        // The total is bumped before the outcome counter, so a reader racing this call can briefly
        // see totalSyncs exceed successfulSyncs plus failedSyncs.
        totalSyncs.incrementAndGet();
        if (success) successfulSyncs.incrementAndGet();
        else failedSyncs.incrementAndGet();
    }

    public void recordNotification() { totalNotifications.incrementAndGet(); }
    public void recordRemoteAction() { totalRemoteActions.incrementAndGet(); }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        // Each error is counted and logged at error level; source and message go only to the log,
        // are not kept, and may be null.
        log.error("iOS Error [{}]: {}", source, message);
    }

    public long totalSyncs() { return totalSyncs.get(); }
    public long successfulSyncs() { return successfulSyncs.get(); }
    public long failedSyncs() { return failedSyncs.get(); }
    public long totalNotifications() { return totalNotifications.get(); }
    public long totalRemoteActions() { return totalRemoteActions.get(); }
    public long errorCount() { return errorCount.get(); }

    public IOSReport generateReport() {
        // Each counter is read separately, so under concurrent updates the report is not one
        // consistent snapshot. Arguments follow the order total, successful and failed syncs,
        // notifications, remote actions, errors.
        return new IOSReport(
            totalSyncs.get(),
            successfulSyncs.get(),
            failedSyncs.get(),
            totalNotifications.get(),
            totalRemoteActions.get(),
            errorCount.get()
        );
    }

}
