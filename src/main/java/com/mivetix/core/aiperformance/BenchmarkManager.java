/*
 * Times caller-supplied tasks and keeps an in-memory history of runs for each name. runBenchmark
 * measures wall-clock time with System.nanoTime, appends a success or failure record and returns a
 * result. recordAnalysis appends an untimed marker. getHistory and allHistory return copies, so
 * callers cannot change the stored data.
 */
package com.mivetix.core.aiperformance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BenchmarkManager {
    private static final Logger log = LoggerFactory.getLogger(BenchmarkManager.class);
    /**
     * Keyed by benchmark name; each list grows in call order and is never trimmed.
     */
    private final Map<String, List<BenchmarkRecord>> history = new ConcurrentHashMap<>();

    public record BenchmarkResult(String name, double durationMs, boolean success, String error) {}
    public record BenchmarkRecord(String name, double durationMs, long timestamp, boolean success) {}

    public BenchmarkResult runBenchmark(String name, Runnable benchmark) {
        long start = System.nanoTime();
        try {
            benchmark.run();
        } catch (Exception e) {
            log.error("Benchmark {} failed", name, e);
            double elapsedMs = (System.nanoTime() - start) / 1_000_000.0;
            history.computeIfAbsent(name, k -> new ArrayList<>()).add(new BenchmarkRecord(name, elapsedMs, System.currentTimeMillis(), false));
            return new BenchmarkResult(name, 0.0, false, e.getMessage());
        }
        long elapsedNs = System.nanoTime() - start;
        double elapsedMs = elapsedNs / 1_000_000.0;
        BenchmarkRecord record = new BenchmarkRecord(name, elapsedMs, System.currentTimeMillis(), true);
        history.computeIfAbsent(name, k -> new ArrayList<>()).add(record);
        log.info("Benchmark {} completed in {} ms", name, elapsedMs);
        return new BenchmarkResult(name, elapsedMs, true, null);
    }

    public void recordAnalysis(String name, long timestamp) {
        BenchmarkRecord record = new BenchmarkRecord(name, 0.0, timestamp, true);
        history.computeIfAbsent(name, k -> new ArrayList<>()).add(record);
    }

    public List<BenchmarkRecord> getHistory(String name) {
        return List.copyOf(history.getOrDefault(name, List.of()));
    }

    public Map<String, List<BenchmarkRecord>> allHistory() { return Map.copyOf(history); }
}
