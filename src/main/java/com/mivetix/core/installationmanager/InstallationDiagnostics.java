/*
 * Keeps install statistics in atomic counters, plus a queue of formatted error messages, and
 * builds an InstallReport from them on demand. Each counter is updated on its own, so a report
 * taken during concurrent updates may mix values from slightly different moments.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class InstallationDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(InstallationDiagnostics.class);
    private final AtomicLong totalInstalls = new AtomicLong();
    private final AtomicLong successfulInstalls = new AtomicLong();
    private final AtomicLong failedInstalls = new AtomicLong();
    private final AtomicLong totalRollbacks = new AtomicLong();
    private final AtomicLong totalVerifications = new AtomicLong();
    private final AtomicLong passedVerifications = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    /**
     * Grows with every recordError call; each entry has the form "[source] message".
     */
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    /**
     * Each call raises the total and exactly one of the successful or failed counts, so the total
     * equals their sum once updates settle.
     */
    public void recordInstall(boolean success) {
        totalInstalls.incrementAndGet();
        if (success) {
            successfulInstalls.incrementAndGet();
        } else {
            failedInstalls.incrementAndGet();
        }
    }

    public void recordRollback() {
        totalRollbacks.incrementAndGet();
    }

    public void recordVerification(boolean passed) {
        totalVerifications.incrementAndGet();
        if (passed) {
            passedVerifications.incrementAndGet();
        }
    }

    /**
     * Besides counting, this logs at error level, so every failure the controller reports also
     * appears in the log.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        errors.add("[" + source + "] " + message);
        log.error("Installation error from {}: {}", source, message);
    }

    public long totalInstalls() { return totalInstalls.get(); }
    public long successfulInstalls() { return successfulInstalls.get(); }
    public long failedInstalls() { return failedInstalls.get(); }
    public long totalRollbacks() { return totalRollbacks.get(); }
    public long totalVerifications() { return totalVerifications.get(); }
    public long passedVerifications() { return passedVerifications.get(); }
    public long errorCount() { return errorCount.get(); }

    public InstallReport generateReport() {
        // With no installs the rate is 0.0 rather than a division by zero; 3 successes out of 4
        // installs gives 0.75.
        double rate = totalInstalls.get() > 0
                ? (double) successfulInstalls.get() / totalInstalls.get()
                : 0.0;
        // The copy fixes the queue order, and limit keeps the first ten entries, which are the
        // oldest ones added.
        List<String> recentErrors = List.copyOf(errors).stream()
                .limit(10).toList();
        return new InstallReport(
                totalInstalls.get(), successfulInstalls.get(), failedInstalls.get(),
                totalRollbacks.get(), totalVerifications.get(), passedVerifications.get(),
                errorCount.get(), recentErrors, rate);
    }
}
