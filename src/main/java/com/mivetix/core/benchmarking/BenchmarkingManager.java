/*
 * Coordinates a benchmark run end to end: it builds a fixed configuration, runs it through
 * BenchmarkExecutor, appends the result to a per-scenario history and feeds counts to
 * BenchmarkDiagnostics. Baseline comparison uses the most recently appended result, and regression
 * status is delegated to ResultsAnalyzer over the whole history. History lives only in memory and
 * grows with each run.
 */
package com.mivetix.core.benchmarking;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BenchmarkingManager {
    private static final Logger log = LoggerFactory.getLogger(BenchmarkingManager.class);

    private final BenchmarkExecutor executor;
    private final ResultsAnalyzer analyzer;
    private final BaselineComparer comparer;
    private final BenchmarkDiagnostics diagnostics;
    /**
     * Results per scenario in the order they were run; getHistory hands out this same list.
     */
    private final ConcurrentHashMap<String, List<BenchmarkResult>> history = new ConcurrentHashMap<>();

    public BenchmarkingManager(BenchmarkExecutor executor, ResultsAnalyzer analyzer,
                                BaselineComparer comparer, BenchmarkDiagnostics diagnostics) {
        this.executor = executor;
        this.analyzer = analyzer;
        this.comparer = comparer;
        this.diagnostics = diagnostics;
    }

    public BenchmarkResult runBenchmark(String scenario, String platform, String buildVersion) {
        // Counted before execution, so a run that throws is still counted.
        diagnostics.recordBenchmarkRun(scenario);
        // Every run uses 10 timed iterations and 2 warmups; Map.of rejects null values, so a null
        // platform or build version throws NullPointerException.
        BenchmarkConfig config = new BenchmarkConfig(
            scenario, 10, 2, 30_000L,
            new HashMap<>(Map.of("platform", platform, "version", buildVersion))
        );
        BenchmarkResult result = executor.execute(scenario, config);
        history.computeIfAbsent(scenario, k -> new ArrayList<>()).add(result);
        log.info("Benchmark {} completed on {}", scenario, platform);
        return result;
    }

    public List<BenchmarkResult> getResults(String scenario, int limit) {
        List<BenchmarkResult> results = history.get(scenario);
        if (results == null) return List.of();
        // Newest first by completion time, with at most limit entries; a negative limit makes
        // Stream.limit throw.
        return results.stream()
            .sorted(Comparator.comparingLong(BenchmarkResult::completedAt).reversed())
            .limit(limit)
            .toList();
    }

    public ComparisonResult compareBaseline(String scenario, String baselineId) {
        List<BenchmarkResult> results = history.get(scenario);
        if (results == null || results.isEmpty())
            return new ComparisonResult(scenario, baselineId, 0, "no_data", "No results for scenario");
        // The last appended result is the most recent run.
        BenchmarkResult latest = results.get(results.size() - 1);
        ComparisonResult comparison = comparer.compare(scenario, baselineId, latest);
        // Counted both for real comparisons and for a first call that only sets a baseline, but
        // not when there is no data.
        diagnostics.recordComparison();
        if ("regression".equals(comparison.verdict())) diagnostics.recordRegression(scenario);
        return comparison;
    }

    public RegressionResult getRegressionStatus(String scenario) {
        List<BenchmarkResult> results = history.get(scenario);
        // The analyzer is consulted only when there are at least two results; otherwise a
        // placeholder with severity none is returned.
        if (results == null || results.size() < 2)
            return new RegressionResult(scenario, 0, 0, 0, "none", false);
        List<RegressionResult> regressions = analyzer.detectRegressions(results);
        // Takes the last entry the analyzer returns, or the same placeholder when it returns none.
        return regressions.isEmpty()
            ? new RegressionResult(scenario, 0, 0, 0, "none", false)
            : regressions.get(regressions.size() - 1);
    }

    public List<BenchmarkResult> getHistory(String scenario) {
        // The stored list itself is returned, not a copy, so it reflects later runs.
        return history.getOrDefault(scenario, List.of());
    }
}
