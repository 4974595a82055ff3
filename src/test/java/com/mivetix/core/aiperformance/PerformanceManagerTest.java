/*
 * Covers the performance manager and its helpers: metric updates feeding analyze, threshold-based
 * bottleneck detection, the mapping from bottlenecks to recommendations, benchmark history,
 * hardware grading, profiling and issue diagnostics. analyze ties them together: it turns the
 * current metrics into recommendations, logs a "performance_analysis" benchmark run and leaves a
 * profiler sample. The tests resolve one shared manager, so history and report counts are compared
 * against baselines.
 */
package com.mivetix.core.aiperformance;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PerformanceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static PerformanceManager manager() { return Hero.services().resolve(PerformanceManager.class); }

    /**
     * Reduces recommendations to their ids, so assertions check which ones are produced and in
     * what order.
     */
    private static List<String> ids(List<RecommendationManager.Recommendation> recs) {
        return recs.stream().map(RecommendationManager.Recommendation::id).toList();
    }

    @Test
    void analyzeReturnsRecommendationsAndLogsTheRun() {
        PerformanceManager m = manager();
        // Baseline for the history entry that analyze must add.
        int runs = m.benchmarkManager().getHistory("performance_analysis").size();
        m.updateMetric("fps", 20);
        m.updateMetric("cpu_usage", 10);
        assertEquals(20.0, m.getMetric("fps"));
        // fps 20 is low while cpu 10 is not, so only the render-distance recommendation appears.
        // Once fps is raised to 60, the only result is "system_healthy".
        List<RecommendationManager.Recommendation> recs = m.analyze();
        assertEquals(List.of(new RecommendationManager.Recommendation("reduce_render_distance", "Lower render distance to 8 chunks", "high")), recs);
        assertEquals(runs + 1, m.benchmarkManager().getHistory("performance_analysis").size());
        assertNotNull(m.profilerManager().lastSample());
        m.updateMetric("fps", 60);
        assertEquals(List.of("system_healthy"), ids(m.analyze()));
    }

    @Test
    void bottlenecksAreDetectedAgainstTheirThresholds() {
        OptimizationEngine e = manager().optimizationEngine();
        // Map.of has no defined iteration order, yet the list is expected as FPS then CPU, so the
        // engine reports in its own order.
        OptimizationEngine.BottleneckResult r = e.detectBottlenecks(Map.of("fps", 20.0, "cpu_usage", 95.0));
        assertEquals(List.of("Low FPS: 20.0", "CPU bottleneck: 95.0%"), r.bottlenecks());
        assertEquals(2, r.count());
        assertEquals(2, e.suggestOptimizations(r).size());
        // These values sit exactly on the limits and trigger nothing, while 86 and 51 trigger. The
        // RAM and frametime tests are therefore strict comparisons at these edges.
        assertEquals(0, e.detectBottlenecks(Map.of("fps", 30.0, "cpu_usage", 90.0, "ram_usage", 85.0, "frametime_ms", 50.0)).count());
        assertEquals(List.of("RAM pressure: 86.0%", "High frametime: 51.0ms"),
                e.detectBottlenecks(Map.of("ram_usage", 86.0, "frametime_ms", 51.0)).bottlenecks());
    }

    @Test
    void recommendationsMatchEachBottleneck() {
        PerformanceManager m = manager();
        RecommendationManager rm = m.recommendationManager();
        assertEquals(List.of("reduce_render_distance", "limit_frame_rate"),
                ids(rm.generate(m.optimizationEngine().detectBottlenecks(Map.of("fps", 20.0, "cpu_usage", 95.0)))));
        // This result is built by hand with different numbers, so generate is shown to work from
        // the bottleneck text and not only from values detectBottlenecks produced.
        assertEquals(List.of("free_memory", "disable_shaders"),
                ids(rm.generate(new OptimizationEngine.BottleneckResult(List.of("RAM pressure: 90%", "High frametime: 60ms"), 2))));
        assertEquals(List.of("system_healthy"), ids(rm.generate(new OptimizationEngine.BottleneckResult(List.of(), 0))));
    }

    @Test
    void benchmarksKeepSuccessesAndFailuresInHistory() {
        BenchmarkManager b = manager().benchmarkManager();
        // runBenchmark catches the task's exception and records a failure carrying its message.
        // Both runs stay in history under the same name, in order.
        BenchmarkManager.BenchmarkResult ok = b.runBenchmark("perf-x", () -> { });
        assertTrue(ok.success());
        assertNull(ok.error());
        BenchmarkManager.BenchmarkResult bad = b.runBenchmark("perf-x", () -> { throw new IllegalStateException("boom"); });
        assertFalse(bad.success());
        assertEquals("boom", bad.error());
        assertEquals(List.of(true, false), b.getHistory("perf-x").stream().map(BenchmarkManager.BenchmarkRecord::success).toList());
        assertTrue(b.allHistory().containsKey("perf-x"));
    }

    @Test
    void hardwareGradeFollowsHeapAndCpus() {
        HardwareAnalyzer.AnalysisResult r = manager().hardwareAnalyzer().analyze();
        long mem = Runtime.getRuntime().maxMemory();
        int cpus = Runtime.getRuntime().availableProcessors();
        // Repeats the grading rule from the JVM's max heap and processor count, so the test holds
        // on any machine.
        String expected = mem > 4_000_000_000L && cpus >= 8 ? "high" : mem > 2_000_000_000L && cpus >= 4 ? "medium" : "low";
        assertEquals(expected, r.grade());
        assertEquals(String.valueOf(cpus), r.details().get("available_processors"));
        ProfilerManager.ProfileSample s = manager().profilerManager().profile();
        assertTrue(s.usedMemory() > 0);
        // The sample read back is at least as recent as the one just taken.
        assertTrue(manager().profilerManager().lastSample().timestamp() >= s.timestamp());
    }

    @Test
    void diagnosticsCountErrorsAndWarnings() {
        PerformanceDiagnostics d = manager().diagnostics();
        PerformanceDiagnostics.DiagnosticReport before = d.generateReport();
        // WARN and ERROR each raise their own counter; INFO only adds a record. That is why
        // warnings and errors each rise by one while records rise by three.
        d.recordIssue("gpu", "slow", "WARN");
        d.recordIssue("cpu", "hot", "ERROR");
        d.recordIssue("disk", "note", "INFO");
        PerformanceDiagnostics.DiagnosticReport after = d.generateReport();
        assertEquals(1, after.warningCount() - before.warningCount());
        assertEquals(1, after.errorCount() - before.errorCount());
        assertEquals(3, after.records().size() - before.records().size());
        assertEquals(2, d.recentIssues(2).size());
    }
}
