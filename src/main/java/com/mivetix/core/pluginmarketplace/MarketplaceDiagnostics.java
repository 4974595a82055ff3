/*
 * Counts marketplace activity with atomic counters and keeps a bounded list of error messages.
 * Counters can be incremented from any thread without locking. The error list is guarded by its
 * own monitor, which generateReport also holds, so a report's error count matches its copied
 * messages.
 */
package com.mivetix.core.pluginmarketplace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plugin marketplace diagnostics and metrics.
 */
public class MarketplaceDiagnostics {

    public record PluginMarketplaceReport(
        long totalSearches,
        long totalDownloads,
        long totalInstalls,
        long totalScans,
        long errorCount,
        List<String> recentErrors
    ) {}

    private final AtomicInteger searches = new AtomicInteger();
    private final AtomicInteger downloads = new AtomicInteger();
    private final AtomicInteger installs = new AtomicInteger();
    private final AtomicInteger scans = new AtomicInteger();
    private final List<String> errors = new ArrayList<>();

    public void recordSearch() { searches.incrementAndGet(); }
    /**
     * The plugin id is not stored; only the total is kept. The same applies to the install and
     * scan methods.
     */
    public void recordDownload(String pluginId) { downloads.incrementAndGet(); }
    public void recordInstall(String pluginId) { installs.incrementAndGet(); }
    public void recordScan(String pluginId) { scans.incrementAndGet(); }

    public void recordError(String source, String message) {
        synchronized (errors) {
            // Each entry is stored as "source: message".
            errors.add(source + ": " + message);
            // Keep only the 100 most recent errors.
            if (errors.size() > 100) errors.remove(0);
        }
    }

    public long totalSearches() { return searches.get(); }
    public long totalDownloads() { return downloads.get(); }
    public long totalInstalls() { return installs.get(); }
    public long totalScans() { return scans.get(); }

    /**
     * Counts only the retained messages, which are capped at 100, not every error ever recorded.
     */
    public long errorCount() { synchronized (errors) { return errors.size(); } }

    public PluginMarketplaceReport generateReport() {
        synchronized (errors) {
            // Counters are read without pausing other threads, so they can change during this
            // call, while the error list is copied under the lock.
            return new PluginMarketplaceReport(
                searches.get(), downloads.get(), installs.get(),
                scans.get(), errors.size(), List.copyOf(errors)
            );
        }
    }
}
