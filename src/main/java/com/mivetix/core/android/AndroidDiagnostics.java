/*
 * Keeps running counts of startups, permission checks (split into grants and denials) and network
 * changes, plus a list of error strings. PermissionManager and ConnectivityMonitor feed it once
 * AndroidPlatformService hands it to them, and AndroidPlatformService itself records startups and
 * initialization errors. The counters are atomics, while the error list is guarded by its own
 * monitor, so generateReport produces a single record snapshot of both.
 */
package com.mivetix.core.android;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class AndroidDiagnostics {

    public record AndroidDiagReport(
            long totalStartups, long totalPermissionChecks, long grantedPermissions,
            long deniedPermissions, long networkChanges, long errorCount,
            List<String> errors) {}

    private final AtomicLong startups = new AtomicLong();
    private final AtomicLong permissionChecks = new AtomicLong();
    private final AtomicLong grants = new AtomicLong();
    private final AtomicLong denials = new AtomicLong();
    private final AtomicLong netChanges = new AtomicLong();
    /**
     * A plain ArrayList, so every read and write goes through synchronized (errors).
     */
    private final List<String> errors = new ArrayList<>();

    public void recordStartup() { startups.incrementAndGet(); }

    public void recordPermissionCheck(boolean granted) {
        permissionChecks.incrementAndGet();
        if (granted) grants.incrementAndGet();
        else denials.incrementAndGet();
    }

    /**
     * The type argument is not kept; only the count rises.
     */
    public void recordNetworkChange(String type) { netChanges.incrementAndGet(); }

    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
        }
    }

    public long totalStartups() { return startups.get(); }
    public long totalPermissionChecks() { return permissionChecks.get(); }
    public long grantedPermissions() { return grants.get(); }
    public long deniedPermissions() { return denials.get(); }
    public long networkChanges() { return netChanges.get(); }
    public long errorCount() { synchronized (errors) { return errors.size(); } }

    /**
     * The lock covers only the error list, so counters bumped by another thread during this call
     * may land in the report or not.
     */
    public AndroidDiagReport generateReport() {
        synchronized (errors) {
            return new AndroidDiagReport(
                    startups.get(), permissionChecks.get(), grants.get(),
                    denials.get(), netChanges.get(), errors.size(), List.copyOf(errors));
        }
    }
}
