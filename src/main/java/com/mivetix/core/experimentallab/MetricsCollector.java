/*
 * Records benchmark samples in per-experiment lists, in arrival order, and counts crashes per
 * experiment in a separate map. Reads return copies, the last sample, or a synthetic averaged
 * sample. An unknown experiment gives an empty list, null, or a crash count of 0.
 */
package com.mivetix.core.experimentallab;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsCollector {

    private static final Logger log = LoggerFactory.getLogger(MetricsCollector.class);

    private final Map<String, List<BenchmarkRun>> benchmarks;
    private final Map<String, Long> crashes;

    public MetricsCollector() {
        this.benchmarks = new ConcurrentHashMap<>();
        this.crashes = new ConcurrentHashMap<>();
    }

    public BenchmarkRun recordBenchmark(String experimentId, double fps, double cpu, double gpu, double ram) {
        String id = UUID.randomUUID().toString();
        BenchmarkRun run = new BenchmarkRun(id, experimentId, fps, cpu, gpu, ram, Instant.now());
        benchmarks.computeIfAbsent(experimentId, k -> new ArrayList<>()).add(run);
        // Only fps and cpu appear in the debug line; gpu and ram are stored but not logged.
        log.debug("Benchmark recorded for {}: {}/{}", experimentId, fps, cpu);
        return run;
    }

    public List<BenchmarkRun> getBenchmarks(String experimentId) {
        return List.copyOf(benchmarks.getOrDefault(experimentId, List.of()));
    }

    /**
     * Returns null when there are no runs. Otherwise each metric is a plain mean, e.g. fps 30 and
     * 60 give 45, wrapped in a run with id "avg" and the current time rather than a stored sample.
     */
    public BenchmarkRun getAverageBenchmarks(String experimentId) {
        List<BenchmarkRun> runs = benchmarks.get(experimentId);
        if (runs == null || runs.isEmpty()) return null;
        double avgFps = runs.stream().mapToDouble(BenchmarkRun::fps).average().orElse(0.0);
        double avgCpu = runs.stream().mapToDouble(BenchmarkRun::cpu).average().orElse(0.0);
        double avgGpu = runs.stream().mapToDouble(BenchmarkRun::gpu).average().orElse(0.0);
        double avgRam = runs.stream().mapToDouble(BenchmarkRun::ram).average().orElse(0.0);
        return new BenchmarkRun("avg", experimentId, avgFps, avgCpu, avgGpu, avgRam, Instant.now());
    }

    public void recordCrash(String experimentId) {
        // Adds one to the count, starting it at 1 for an experiment with no crashes yet.
        crashes.merge(experimentId, 1L, Long::sum);
        log.warn("Crash recorded for experiment: {}", experimentId);
    }

    public long getCrashes(String experimentId) {
        return crashes.getOrDefault(experimentId, 0L);
    }

    public BenchmarkRun getLatestMetrics(String experimentId) {
        List<BenchmarkRun> runs = benchmarks.get(experimentId);
        if (runs == null || runs.isEmpty()) return null;
        // Runs are appended in arrival order, so the last element is the most recently recorded
        // one.
        return runs.get(runs.size() - 1);
    }
}
