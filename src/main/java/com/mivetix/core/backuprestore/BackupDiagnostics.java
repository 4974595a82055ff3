/*
 * Counts backup, restore and verification outcomes and errors in atomic counters, and snapshots
 * them into a BackupReport. Backups track success and failure separately. Restores and
 * verifications track only totals and passes, so their failures are the difference.
 */
package com.mivetix.core.backuprestore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class BackupDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(BackupDiagnostics.class);

    private final AtomicLong totalBackups = new AtomicLong();
    private final AtomicLong successfulBackups = new AtomicLong();
    private final AtomicLong failedBackups = new AtomicLong();
    private final AtomicLong totalRestores = new AtomicLong();
    private final AtomicLong successfulRestores = new AtomicLong();
    private final AtomicLong totalVerifications = new AtomicLong();
    private final AtomicLong passedVerifications = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    /**
     * A plain ArrayList, so each write is guarded by synchronizing on the list itself. Any new
     * reader must synchronize on the same list.
     */
    private final List<String> errors = new ArrayList<>();

    public void recordBackup(boolean success) {
        totalBackups.incrementAndGet();
        if (success) successfulBackups.incrementAndGet();
        else failedBackups.incrementAndGet();
    }

    /**
     * No failure counter exists for restores. Failures are totalRestores − successfulRestores, so
     * 5 restores with 3 successes means 2 failures.
     */
    public void recordRestore(boolean success) {
        totalRestores.incrementAndGet();
        if (success) successfulRestores.incrementAndGet();
    }

    public void recordVerification(boolean passed) {
        totalVerifications.incrementAndGet();
        if (passed) passedVerifications.incrementAndGet();
    }

    /**
     * Each entry is stored as "source: message" under the list's own lock. A null message is
     * concatenated as the text "null".
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        synchronized (errors) {
            errors.add(source + ": " + message);
        }
        log.error("Backup error from {}: {}", source, message);
    }

    public long totalBackups() {
        return totalBackups.get();
    }

    public long successfulBackups() {
        return successfulBackups.get();
    }

    public long failedBackups() {
        return failedBackups.get();
    }

    public long totalRestores() {
        return totalRestores.get();
    }

    public long successfulRestores() {
        return successfulRestores.get();
    }

    public long totalVerifications() {
        return totalVerifications.get();
    }

    public long passedVerifications() {
        return passedVerifications.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public BackupReport generateReport() {
        return new BackupReport(
                totalBackups.get(), successfulBackups.get(), failedBackups.get(),
                totalRestores.get(), successfulRestores.get(),
                totalVerifications.get(), passedVerifications.get(), errorCount.get()
        );
    }
}
