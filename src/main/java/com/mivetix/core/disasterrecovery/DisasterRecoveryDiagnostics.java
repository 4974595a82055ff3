/*
 * Counts failovers, backups, restores and errors in atomic counters that several components
 * update, and turns them into a DRReport. The recording methods only increment; no method resets a
 * counter.
 */
package com.mivetix.core.disasterrecovery;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DisasterRecoveryDiagnostics {

    private final AtomicLong totalFailovers = new AtomicLong(0);
    private final AtomicLong successfulFailovers = new AtomicLong(0);
    private final AtomicLong failedFailovers = new AtomicLong(0);
    private final AtomicLong totalBackups = new AtomicLong(0);
    private final AtomicLong totalRestores = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    /**
     * Every call adds to the total and to exactly one of success or failure, so successful plus
     * failed equals total once concurrent calls finish.
     */
    public void recordFailover(boolean success) {
        totalFailovers.incrementAndGet();
        if (success) {
            successfulFailovers.incrementAndGet();
        } else {
            failedFailovers.incrementAndGet();
        }
    }

    /**
     * Only a total is kept; the flag does not change which counter moves.
     */
    public void recordBackup(boolean success) {
        totalBackups.incrementAndGet();
    }

    /**
     * Like recordBackup, restores are counted without a success split.
     */
    public void recordRestore(boolean success) {
        totalRestores.incrementAndGet();
    }

    public void recordError() {
        errorCount.incrementAndGet();
    }

    public long totalFailovers() {
        return totalFailovers.get();
    }

    public long successfulFailovers() {
        return successfulFailovers.get();
    }

    public long failedFailovers() {
        return failedFailovers.get();
    }

    public long totalBackups() {
        return totalBackups.get();
    }

    public long totalRestores() {
        return totalRestores.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Each counter is read on its own, so a report taken while other threads record is not one
     * atomic snapshot, and the map may differ from the fields.
     */
    public DRReport generateReport() {
        Map<String, Long> metrics = new HashMap<>();
        metrics.put("totalFailovers", totalFailovers.get());
        metrics.put("successfulFailovers", successfulFailovers.get());
        metrics.put("failedFailovers", failedFailovers.get());
        metrics.put("totalBackups", totalBackups.get());
        metrics.put("totalRestores", totalRestores.get());
        metrics.put("errorCount", errorCount.get());
        return new DRReport(
                Instant.now().toEpochMilli(),
                totalFailovers.get(),
                successfulFailovers.get(),
                failedFailovers.get(),
                totalBackups.get(),
                totalRestores.get(),
                errorCount.get(),
                metrics
        );
    }
}
