/*
 * Runs simulated benchmark iterations, each producing a random time from 100 up to 150 ms, and
 * turns the timed ones into a BenchmarkResult with a mean and nearest-rank percentiles. The latest
 * timings per scenario are kept so getAverageRunTime can report them. A per-scenario cancel flag
 * lets cancelBenchmark stop a running execute between iterations.
 */
package com.mivetix.core.benchmarking;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Executes benchmark scenarios and aggregates timing data.
 */
public class BenchmarkExecutor {
    private static final Logger log = LoggerFactory.getLogger(BenchmarkExecutor.class);

    /**
     * Last recorded timings per scenario; each execute or runIterations call replaces them.
     */
    private final ConcurrentHashMap<String, java.util.concurrent.CopyOnWriteArrayList<Double>> runTimes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> cancelled = new ConcurrentHashMap<>();

    public BenchmarkResult execute(String scenario, BenchmarkConfig config) {
        log.info("Executing benchmark {} with {} iterations", scenario, config.iterations());
        // At least one timed iteration runs even when the configured count is zero or negative.
        int effectiveIter = config.iterations() > 0 ? config.iterations() : 1;
        java.util.concurrent.CopyOnWriteArrayList<Double> times = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Clears any flag left by an earlier cancel so it cannot stop this run; a cancel only
        // takes effect while the loop below is running.
        cancelled.remove(scenario);

        // Warmup + timed iterations
        for (int i = 0; i < effectiveIter + config.warmupIterations(); i++) {
            // Checked before each iteration; once the flag is seen it is cleared and the run ends
            // with the timings gathered so far, which may be none.
            if (Boolean.TRUE.equals(cancelled.get(scenario))) {
                cancelled.remove(scenario);
                break;
            }
            // Simulated benchmark run
            double simulatedTime = 100.0 + Math.random() * 50.0;
            // With 10 iterations and 2 warmups the loop runs 12 times and records indices 2 to 11,
            // giving 10 timings.
            if (i >= config.warmupIterations()) {
                times.add(simulatedTime);
            }
        }
        runTimes.put(scenario, times);

        // A run cancelled before any timed iteration gives a mean of 0.
        double mean = times.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        List<Double> sorted = times.stream().sorted().toList();
        double p50 = percentile(sorted, 50);
        double p95 = percentile(sorted, 95);
        double p99 = percentile(sorted, 99);

        String id = UUID.randomUUID().toString();
        log.info("Benchmark {} completed: mean={}ms", scenario, mean);

        // Platform and version come from the config parameters, with defaults; the memory, CPU and
        // FPS figures are fixed constants.
        return new BenchmarkResult(
            id, scenario,
            (String) config.parameters().getOrDefault("platform", "default"),
            (String) config.parameters().getOrDefault("version", "0.0.0"),
            mean, p50, p95, p99,
            512_000, 45.0, 60.0,
            System.currentTimeMillis()
        );
    }

    public java.util.List<Double> runIterations(String scenario, int count) {
        java.util.List<Double> results = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            results.add(100.0 + Math.random() * 50.0);
        }
        // Stores its own copy of the times, so changing the returned list does not affect what
        // getAverageRunTime reads; a count of zero or less stores an empty list.
        runTimes.put(scenario, new java.util.concurrent.CopyOnWriteArrayList<>(results));
        return results;
    }

    public double getAverageRunTime(String scenario) {
        java.util.concurrent.CopyOnWriteArrayList<Double> times = runTimes.get(scenario);
        if (times == null || times.isEmpty()) return 0.0;
        return times.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
    }

    public void cancelBenchmark(String scenario) {
        cancelled.put(scenario, true);
        log.info("Cancelled benchmark {}", scenario);
    }

    private double percentile(java.util.List<Double> sorted, double pct) {
        if (sorted.isEmpty()) return 0;
        // Nearest-rank index, clamped into range: with 10 sorted values, 50 gives ceil(5)-1 = 4
        // (the fifth value), while 95 and 99 give ceil(9.5) or ceil(9.9) minus 1 = 9 (the
        // largest).
        int index = (int) Math.ceil(pct / 100.0 * sorted.size()) - 1;
        return sorted.get(Math.max(0, Math.min(index, sorted.size() - 1)));
    }
}
