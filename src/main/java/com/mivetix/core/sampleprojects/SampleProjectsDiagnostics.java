/*
 * Keeps running counters for registrations, validation outcomes and downloads, plus an error count
 * per source, and freezes their current values into a SampleProjectsReport. Each counter is a
 * separate atomic, so a report taken while other threads record can combine values read at
 * slightly different moments. Nothing here resets the counters.
 */
package com.mivetix.core.sampleprojects;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SampleProjectsDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(SampleProjectsDiagnostics.class);

    private final AtomicLong totalProjects;
    private final AtomicLong totalValidations;
    private final AtomicLong passedValidations;
    private final AtomicLong failedValidations;
    private final AtomicLong totalDownloads;
    /**
     * One counter per distinct source string; computeIfAbsent creates it on the first error so
     * concurrent first reports share a single counter.
     */
    private final ConcurrentHashMap<String, AtomicLong> errors;

    public SampleProjectsDiagnostics() {
        this.totalProjects = new AtomicLong(0);
        this.totalValidations = new AtomicLong(0);
        this.passedValidations = new AtomicLong(0);
        this.failedValidations = new AtomicLong(0);
        this.totalDownloads = new AtomicLong(0);
        this.errors = new ConcurrentHashMap<>();
    }

    public void recordProjectRegistered() {
        totalProjects.incrementAndGet();
    }

    /**
     * Each call raises the total and exactly one of passed or failed, so once calls finish the
     * total equals passed plus failed.
     */
    public void recordProjectValidated(boolean passed) {
        totalValidations.incrementAndGet();
        if (passed) passedValidations.incrementAndGet();
        else failedValidations.incrementAndGet();
    }

    public void recordProjectDownload() {
        totalDownloads.incrementAndGet();
    }

    public void recordError(String source, String message) {
        // Only the count is kept per source; the message text goes to the log alone.
        errors.computeIfAbsent(source, k -> new AtomicLong(0)).incrementAndGet();
        log.error("SampleProjects error from {}: {}", source, message);
    }

    public long totalProjects() { return totalProjects.get(); }
    public long totalValidations() { return totalValidations.get(); }
    public long passedValidations() { return passedValidations.get(); }
    public long failedValidations() { return failedValidations.get(); }
    public long totalDownloads() { return totalDownloads.get(); }
    /**
     * Sums the per-source counters at call time; sources with 2 and 1 errors give 3.
     */
    public long errorCount() { return errors.values().stream().mapToLong(AtomicLong::get).sum(); }

    public SampleProjectsReport generateReport() {
        // generatedAt holds the current epoch milliseconds as a decimal string.
        return new SampleProjectsReport(
                totalProjects(), totalValidations(), passedValidations(),
                failedValidations(), totalDownloads(), errorCount(),
                String.valueOf(System.currentTimeMillis())
        );
    }
}
