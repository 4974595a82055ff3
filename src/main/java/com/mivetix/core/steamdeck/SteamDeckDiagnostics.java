/*
 * Counts bootstrap, sync and update attempts with atomic counters, and keeps an error list guarded
 * by that list's own monitor. generateReport holds the lock while it reads the counters, but the
 * counters themselves are not locked. A report can therefore mix values from before and after a
 * concurrent record call.
 */
package com.mivetix.core.steamdeck;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SteamDeckDiagnostics {
    private final AtomicLong bootstraps = new AtomicLong();
    private final AtomicLong successfulBootstraps = new AtomicLong();
    private final AtomicLong syncs = new AtomicLong();
    private final AtomicLong successfulSyncs = new AtomicLong();
    private final AtomicLong updates = new AtomicLong();
    /**
     * This is a plain ArrayList, so every access must synchronize on it, as recordError,
     * errorCount and generateReport do.
     */
    private final List<String> errors = new ArrayList<>();

    public void recordBootstrap(boolean success) {
        bootstraps.incrementAndGet();
        if (success) successfulBootstraps.incrementAndGet();
    }

    public void recordSync(boolean success) {
        syncs.incrementAndGet();
        if (success) successfulSyncs.incrementAndGet();
    }

    public void recordUpdate(boolean success) {
        // The success flag is not stored; only the attempt count goes up.
        updates.incrementAndGet();
    }

    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
        }
    }

    public long totalBootstraps() { return bootstraps.get(); }
    public long successfulBootstraps() { return successfulBootstraps.get(); }
    public long totalSyncs() { return syncs.get(); }
    public long successfulSyncs() { return successfulSyncs.get(); }
    public long totalUpdates() { return updates.get(); }
    public long errorCount() {
        synchronized (errors) {
            return errors.size();
        }
    }

    public SDDiagReport generateReport() {
        synchronized (errors) {
            // List.copyOf makes an unmodifiable copy, so the report's list stays fixed when later
            // errors are added.
            return new SDDiagReport(bootstraps.get(), successfulBootstraps.get(), syncs.get(),
                    successfulSyncs.get(), updates.get(), errors.size(), List.copyOf(errors));
        }
    }
}
