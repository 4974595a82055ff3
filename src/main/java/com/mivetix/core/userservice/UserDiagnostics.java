/*
 * Counts profile updates, preference changes, device registrations and errors in atomic longs that
 * only increase, and logs each error. generateReport copies the four current values into a
 * UserServiceReport.
 */
package com.mivetix.core.userservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class UserDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(UserDiagnostics.class);
    private final AtomicLong profileUpdates = new AtomicLong();
    private final AtomicLong preferenceChanges = new AtomicLong();
    private final AtomicLong deviceRegistrations = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordProfileUpdate() {
        profileUpdates.incrementAndGet();
    }

    public void recordPreferenceChange() {
        preferenceChanges.incrementAndGet();
    }

    public void recordDeviceRegistration() {
        deviceRegistrations.incrementAndGet();
    }

    /**
     * Passes both source and message to the error log as given.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("User service error from {}: {}", source, message);
    }

    public long totalProfileUpdates() {
        return profileUpdates.get();
    }

    public long totalPreferenceChanges() {
        return preferenceChanges.get();
    }

    public long totalDeviceRegistrations() {
        return deviceRegistrations.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Reads each counter separately, so under concurrent updates the report can mix values from
     * slightly different moments. The values fill the report in this order: profile updates,
     * preference changes, device registrations, errors.
     */
    public UserServiceReport generateReport() {
        return new UserServiceReport(
                profileUpdates.get(), preferenceChanges.get(),
                deviceRegistrations.get(), errorCount.get());
    }
}
