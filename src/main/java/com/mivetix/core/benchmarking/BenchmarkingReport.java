/*
 * Point-in-time counter values gathered by BenchmarkDiagnostics.generateReport.
 */
package com.mivetix.core.benchmarking;

import java.util.Map;

public record BenchmarkingReport(
    long totalRuns,
    long totalRegressions,
    long totalComparisons,
    Map<String, Long> runsByScenario,
    long errorCount
) {}
