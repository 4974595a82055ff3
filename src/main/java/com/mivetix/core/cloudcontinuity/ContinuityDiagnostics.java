/*
 * Keeps thread-safe running counters for continuity events: snapshots, restores split by outcome,
 * resumes, conflicts, resolutions and errors. It can freeze these counters into an immutable
 * report. Each record method bumps one or two atomic counters, and errors also bump a per-source
 * counter created on first use. No counter is ever reset, so a report covers everything recorded
 * since construction.
 */
package com.mivetix.core.cloudcontinuity;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ContinuityDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(ContinuityDiagnostics.class);

    public record ContinuityReport(long totalSnapshots, long totalRestores, long successfulRestores,
                                   long failedRestores, long totalResumes, long totalConflicts,
                                   long resolvedConflicts, long errorCount, Map<String, Long> errorsBySource) {
        /**
         * Map.copyOf makes the report's map immutable and throws on a null map, key or value.
         */
        public ContinuityReport {
            errorsBySource = Map.copyOf(errorsBySource);
        }
    }

    private final AtomicLong snapshots = new AtomicLong();
    private final AtomicLong restores = new AtomicLong();
    private final AtomicLong successfulRestores = new AtomicLong();
    private final AtomicLong failedRestores = new AtomicLong();
    private final AtomicLong resumes = new AtomicLong();
    private final AtomicLong conflicts = new AtomicLong();
    private final AtomicLong resolvedConflicts = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    private final Map<String, AtomicLong> errorsBySource = new ConcurrentHashMap<>();

    public void recordSnapshot() {
        snapshots.incrementAndGet();
    }

    /**
     * Every call bumps the total and exactly one outcome counter, so once calls complete, restores
     * equals successfulRestores plus failedRestores.
     */
    public void recordRestore(boolean success) {
        restores.incrementAndGet();
        if (success) {
            successfulRestores.incrementAndGet();
        } else {
            failedRestores.incrementAndGet();
        }
    }

    public void recordResume() {
        resumes.incrementAndGet();
    }

    public void recordConflict() {
        conflicts.incrementAndGet();
    }

    public void recordConflictResolved() {
        resolvedConflicts.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // computeIfAbsent creates the per-source counter atomically, so concurrent first errors
        // from one source share a single counter. A null source throws from ConcurrentHashMap
        // after the total error count has already been bumped.
        errorsBySource.computeIfAbsent(source, k -> new AtomicLong()).incrementAndGet();
        log.warn("Continuity error from {}: {}", source, message);
    }

    public long totalSnapshots() {
        return snapshots.get();
    }

    public long totalRestores() {
        return restores.get();
    }

    public long successfulRestores() {
        return successfulRestores.get();
    }

    public long failedRestores() {
        return failedRestores.get();
    }

    public long totalResumes() {
        return resumes.get();
    }

    public long totalConflicts() {
        return conflicts.get();
    }

    public long resolvedConflicts() {
        return resolvedConflicts.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public ContinuityReport generateReport() {
        // Each counter is read separately without a lock, so a report taken during concurrent
        // updates may show totals that do not add up exactly.
        Map<String, Long> errorMap = new HashMap<>();
        errorsBySource.forEach((k, v) -> errorMap.put(k, v.get()));
        ContinuityReport report = new ContinuityReport(
                snapshots.get(),
                restores.get(),
                successfulRestores.get(),
                failedRestores.get(),
                resumes.get(),
                conflicts.get(),
                resolvedConflicts.get(),
                errors.get(),
                errorMap
        );
        log.info("Generated continuity report: {} snapshots, {} restores, {} conflicts",
                report.totalSnapshots(), report.totalRestores(), report.totalConflicts());
        return report;
    }
}
