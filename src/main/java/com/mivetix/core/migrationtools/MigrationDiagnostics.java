/*
 * Counts migration lifecycle events in independent atomic counters and exposes them singly or
 * bundled in a MigrationServiceReport. Starts, completions, rollbacks and errors are recorded by
 * separate calls, so the counters are not tied to each other: success plus failure counts only
 * completed runs, and a started run that is never completed stays only in the total. For example,
 * three starts with one success and one failure report total 3, successful 1 and failed 1.
 */
package com.mivetix.core.migrationtools;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MigrationDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(MigrationDiagnostics.class);

    private final AtomicLong migrationCount = new AtomicLong();
    private final AtomicLong successCount = new AtomicLong();
    private final AtomicLong failureCount = new AtomicLong();
    private final AtomicLong rollbackCount = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordMigrationStarted() {
        migrationCount.incrementAndGet();
        log.info("Migration started");
    }

    /**
     * A single call increments exactly one of the two outcome counters; a second call for the same
     * run counts it again.
     */
    public void recordMigrationCompleted(boolean success) {
        if (success) {
            successCount.incrementAndGet();
        } else {
            failureCount.incrementAndGet();
        }
    }

    public void recordRollback() {
        rollbackCount.incrementAndGet();
        log.info("Rollback recorded");
    }

    public void recordError() {
        errorCount.incrementAndGet();
        log.warn("Migration error recorded");
    }

    public long totalMigrations() {
        return migrationCount.get();
    }

    public long successfulMigrations() {
        return successCount.get();
    }

    public long failedMigrations() {
        return failureCount.get();
    }

    public long totalRollbacks() {
        return rollbackCount.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public MigrationServiceReport generateReport() {
        // Holds the same five values under the keys total, successful, failed, rollbacks and
        // errors, and is copied into an immutable map before return.
        Map<String, Long> summary = new HashMap<>();
        summary.put("total", migrationCount.get());
        summary.put("successful", successCount.get());
        summary.put("failed", failureCount.get());
        summary.put("rollbacks", rollbackCount.get());
        summary.put("errors", errorCount.get());

        return new MigrationServiceReport(
            migrationCount.get(),
            successCount.get(),
            failureCount.get(),
            rollbackCount.get(),
            errorCount.get(),
            Map.copyOf(summary)
        );
    }
}
