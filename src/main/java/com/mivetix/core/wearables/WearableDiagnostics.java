/*
 * Keeps thread-safe counters for wearable activity. Each counter is an AtomicLong that its record
 * method increments and that its getter or generateReport reads.
 */
package com.mivetix.core.wearables;

import java.util.concurrent.atomic.AtomicLong;

public class WearableDiagnostics {
    private final AtomicLong devices = new AtomicLong(0);
    private final AtomicLong notifications = new AtomicLong(0);
    private final AtomicLong successful = new AtomicLong(0);
    private final AtomicLong failed = new AtomicLong(0);
    private final AtomicLong errors = new AtomicLong(0);

    public void recordDeviceRegistered() { devices.incrementAndGet(); }
    public void recordNotificationSent() { notifications.incrementAndGet(); }
    public void recordSuccessfulNotification() { successful.incrementAndGet(); }
    public void recordDeliveryFailure() { failed.incrementAndGet(); }
    public void recordError() { errors.incrementAndGet(); }

    public long totalDevices() { return devices.get(); }
    public long totalNotifications() { return notifications.get(); }
    public long successfulNotifications() { return successful.get(); }
    public long failedNotifications() { return failed.get(); }
    public long errorCount() { return errors.get(); }

    public double deliverySuccessRate() {
        // Sends and errors are left out; only delivery outcomes count toward the rate.
        long total = successful.get() + failed.get();
        // For example, 3 successful and 1 failed gives 3 / 4 = 0.75; with no outcomes yet it
        // returns 0.0 instead of dividing by zero.
        return total == 0 ? 0.0 : (double) successful.get() / total;
    }

    public WearableReport generateReport() {
        // Each counter is read on its own, so under concurrent updates the values need not come
        // from a single instant.
        return new WearableReport(devices.get(), notifications.get(), successful.get(), failed.get(), errors.get(), deliverySuccessRate(), System.currentTimeMillis());
    }
}
