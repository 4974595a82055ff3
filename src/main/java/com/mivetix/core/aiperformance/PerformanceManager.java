/*
 * Holds the latest named metric values and combines the performance components into one analysis
 * pass. Callers push readings with updateMetric. analyze then takes a memory profile sample, finds
 * bottlenecks in the current metrics, turns them into recommendations and logs the pass in the
 * benchmark history. The components are injected and exposed through accessors for direct use.
 */
package com.mivetix.core.aiperformance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerformanceManager {
    private static final Logger log = LoggerFactory.getLogger(PerformanceManager.class);
    private final OptimizationEngine optimizationEngine;
    private final BenchmarkManager benchmarkManager;
    private final RecommendationManager recommendationManager;
    private final PerformanceDiagnostics diagnostics;
    private final ProfilerManager profilerManager;
    private final HardwareAnalyzer hardwareAnalyzer;
    /**
     * The bottleneck check reads only the keys fps, cpu_usage, ram_usage and frametime_ms;
     * updating a name again overwrites its earlier value.
     */
    private final Map<String, Double> currentMetrics = new ConcurrentHashMap<>();

    public PerformanceManager(OptimizationEngine optimizationEngine, BenchmarkManager benchmarkManager,
                              RecommendationManager recommendationManager, PerformanceDiagnostics diagnostics,
                              ProfilerManager profilerManager, HardwareAnalyzer hardwareAnalyzer) {
        this.optimizationEngine = optimizationEngine;
        this.benchmarkManager = benchmarkManager;
        this.recommendationManager = recommendationManager;
        this.diagnostics = diagnostics;
        this.profilerManager = profilerManager;
        this.hardwareAnalyzer = hardwareAnalyzer;
    }

    public void updateMetric(String name, double value) {
        currentMetrics.put(name, value);
        log.debug("Metric updated: {} = {}", name, value);
    }

    /**
     * Unknown names read as 0.0 here, whereas the bottleneck check treats a missing fps as 60.
     */
    public double getMetric(String name) { return currentMetrics.getOrDefault(name, 0.0); }

    public java.util.Map<String, Double> allMetrics() { return java.util.Map.copyOf(currentMetrics); }

    public List<RecommendationManager.Recommendation> analyze() {
        log.info("Starting performance analysis");
        // The returned sample is not used here; it stays in the profiler and can be read with
        // lastSample.
        profilerManager.profile();
        // The live map is passed, so updates made concurrently may or may not be seen by this
        // pass.
        OptimizationEngine.BottleneckResult bottleneck = optimizationEngine.detectBottlenecks(currentMetrics);
        List<RecommendationManager.Recommendation> recommendations = recommendationManager.generate(bottleneck);
        // Adds a zero-duration record under the fixed name performance_analysis, one entry per
        // call.
        benchmarkManager.recordAnalysis("performance_analysis", System.currentTimeMillis());
        log.info("Analysis complete: {} recommendations", recommendations.size());
        return recommendations;
    }

    public OptimizationEngine optimizationEngine() { return optimizationEngine; }
    public BenchmarkManager benchmarkManager() { return benchmarkManager; }
    public RecommendationManager recommendationManager() { return recommendationManager; }
    public PerformanceDiagnostics diagnostics() { return diagnostics; }
    public ProfilerManager profilerManager() { return profilerManager; }
    public HardwareAnalyzer hardwareAnalyzer() { return hardwareAnalyzer; }
}
