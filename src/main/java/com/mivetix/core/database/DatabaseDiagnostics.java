/*
 * Collects running counters for migrations, backups, queries and errors. The record methods update
 * them, and they are read either through the getters or all at once by generateReport. Each
 * counter is its own atomic, so concurrent record calls never lose increments. The average query
 * time is not stored; it is derived on demand from a running duration sum and the query count.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides database diagnostics and reporting.
 */
public class DatabaseDiagnostics {
    /**
     * Diagnostic report.
     */
    public record DatabaseReport(
        long totalMigrations,
        long successfulMigrations,
        long failedMigrations,
        long totalBackups,
        long totalQueries,
        double avgQueryDurationMs,
        long errorCount
    ) {}

    private static final Logger log = LoggerFactory.getLogger(DatabaseDiagnostics.class);

    /**
     * Every recordMigration call increments this and exactly one of the two counters below, so it
     * equals their sum once each call has finished.
     */
    private final AtomicLong migrations;
    private final AtomicLong successfulMigrations;
    private final AtomicLong failedMigrations;
    private final AtomicLong backups;
    private final AtomicLong queries;
    /**
     * Sum of all recorded durations in milliseconds; it is divided by the query count to get the
     * average.
     */
    private final AtomicLong totalQueryDuration;
    private final AtomicLong errors;
    /**
     * Holds only the latest message per source, since put replaces any earlier one.
     */
    private final ConcurrentHashMap<String, String> errorLog;

    public DatabaseDiagnostics() {
        this.migrations = new AtomicLong();
        this.successfulMigrations = new AtomicLong();
        this.failedMigrations = new AtomicLong();
        this.backups = new AtomicLong();
        this.queries = new AtomicLong();
        this.totalQueryDuration = new AtomicLong();
        this.errors = new AtomicLong();
        this.errorLog = new ConcurrentHashMap<>();
    }

    /**
     * Record a migration.
     */
    public void recordMigration(boolean success) {
        migrations.incrementAndGet();
        if (success) {
            successfulMigrations.incrementAndGet();
        } else {
            failedMigrations.incrementAndGet();
        }
    }

    /**
     * Record a backup.
     */
    public void recordBackup(boolean success) {
        backups.incrementAndGet();
    }

    /**
     * Record a query execution.
     */
    public void recordQuery(long durationMs) {
        queries.incrementAndGet();
        totalQueryDuration.addAndGet(durationMs);
    }

    /**
     * Record an error.
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // A null source or message makes this put throw NullPointerException, after the error
        // count has already been incremented.
        errorLog.put(source, message);
        log.warn("Database error from {}: {}", source, message);
    }

    /**
     * Get total migrations run.
     */
    public long totalMigrations() {
        return migrations.get();
    }

    /**
     * Get successful migrations.
     */
    public long successfulMigrations() {
        return successfulMigrations.get();
    }

    /**
     * Get failed migrations.
     */
    public long failedMigrations() {
        return failedMigrations.get();
    }

    /**
     * Get total backups.
     */
    public long totalBackups() {
        return backups.get();
    }

    /**
     * Get total queries executed.
     */
    public long totalQueries() {
        return queries.get();
    }

    /**
     * Get average query duration in ms.
     */
    public double avgQueryDurationMs() {
        long total = queries.get();
        if (total == 0) {
            return 0.0;
        }
        // Example: three queries of 50, 80 and 120 ms give 250 / 3, about 83.33 ms. The zero check
        // above avoids dividing by zero before any query is recorded.
        return (double) totalQueryDuration.get() / total;
    }

    /**
     * Get total errors.
     */
    public long errorCount() {
        return errors.get();
    }

    /**
     * Generate a diagnostic report.
     */
    public DatabaseReport generateReport() {
        // Returns the nested DatabaseReport type declared in this class, filled from the current
        // counter values and the computed average.
        DatabaseReport report = new DatabaseReport(
            migrations.get(),
            successfulMigrations.get(),
            failedMigrations.get(),
            backups.get(),
            queries.get(),
            avgQueryDurationMs(),
            errors.get()
        );

        log.info("Generated database report");
        return report;
    }
}
