/*
 * Counts store activity in thread-safe counters: publishes, installs, updates, and errors grouped
 * by source name. Callers report events through the record methods, and generateReport packages
 * the current totals into a report. Error counts are kept per source but exposed only as one
 * summed total.
 */
package com.mivetix.core.extensionstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ExtensionStoreDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(ExtensionStoreDiagnostics.class);
    private final AtomicLong totalPublishes = new AtomicLong(0);
    private final AtomicLong totalInstalls = new AtomicLong(0);
    private final AtomicLong totalUpdates = new AtomicLong(0);
    /**
     * One counter per distinct source string, created on the first error from that source.
     */
    private final ConcurrentHashMap<String, AtomicLong> errors = new ConcurrentHashMap<>();

    public void recordPublish() { totalPublishes.incrementAndGet(); }
    public void recordInstall() { totalInstalls.incrementAndGet(); }
    public void recordUpdate() { totalUpdates.incrementAndGet(); }
    public void recordError(String source, String message) {
        // computeIfAbsent makes creating the counter atomic, so two first errors from one source
        // still count as 2.
        errors.computeIfAbsent(source, k -> new AtomicLong(0)).incrementAndGet();
        log.error("ExtensionStore error from {}: {}", source, message);
    }

    public long totalPublishes() { return totalPublishes.get(); }
    public long totalInstalls() { return totalInstalls.get(); }
    public long totalUpdates() { return totalUpdates.get(); }
    public long errorCount() {
        // Sums all per-source counters: 3 errors from one source and 2 from another give 5.
        return errors.values().stream().mapToLong(AtomicLong::get).sum();
    }

    /**
     * Each counter is read separately, so a report taken during concurrent activity may mix
     * slightly different moments; the timestamp is epoch milliseconds as a string.
     */
    public ExtensionStoreReport generateReport() {
        return new ExtensionStoreReport(
                totalPublishes(), totalInstalls(), totalUpdates(),
                errorCount(), String.valueOf(System.currentTimeMillis())
        );
    }
}
