/*
 * Counts benchmark runs, comparisons, regressions and errors with atomic counters, plus runs per
 * scenario, and bundles them into a BenchmarkingReport. Each counter is updated independently, so
 * a report reads them one after another and may mix values from slightly different moments under
 * concurrent updates.
 */
package com.mivetix.core.benchmarking;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects diagnostics for the benchmarking subsystem.
 */
public class BenchmarkDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(BenchmarkDiagnostics.class);

    private final AtomicLong totalRuns = new AtomicLong();
    private final AtomicLong totalRegressions = new AtomicLong();
    private final AtomicLong totalComparisons = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    private final ConcurrentHashMap<String, AtomicLong> runsByScenario = new ConcurrentHashMap<>();

    public void recordBenchmarkRun(String scenario) {
        totalRuns.incrementAndGet();
        // The per-scenario counter is created on first use; each call raises both the total and
        // that scenario's count.
        runsByScenario.computeIfAbsent(scenario, k -> new AtomicLong()).incrementAndGet();
    }

    public void recordRegression(String scenario) {
        // The scenario is accepted but not tallied per scenario; only the total rises.
        totalRegressions.incrementAndGet();
    }

    public void recordComparison() {
        totalComparisons.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        // Besides being counted, each error is written to the log at error level.
        log.error("Error from {}: {}", source, message);
    }

    public long totalRuns() { return totalRuns.get(); }
    public long totalRegressions() { return totalRegressions.get(); }
    public long totalComparisons() { return totalComparisons.get(); }

    public Map<String, Long> runsByScenario() {
        // Copies the current counter values into a new map, so callers get a snapshot that later
        // runs do not change.
        ConcurrentHashMap<String, Long> result = new ConcurrentHashMap<>();
        runsByScenario.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public long errorCount() { return errorCount.get(); }

    public BenchmarkingReport generateReport() {
        return new BenchmarkingReport(totalRuns(), totalRegressions(), totalComparisons(), runsByScenario(), errorCount());
    }
}
