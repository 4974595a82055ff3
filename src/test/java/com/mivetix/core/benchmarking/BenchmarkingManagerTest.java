/*
 * Tests the benchmarking services. They store measured runs per scenario, compare the latest run
 * with a baseline, judge regression between runs, and report averages and counters. Stored results
 * and counters persist between tests, so each test uses its own scenario names and compares
 * reports with the values read before its calls.
 */
package com.mivetix.core.benchmarking;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BenchmarkingManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Passes the given mean for the four values after the build version and zero for the last
     * four; the tests read only meanMs from these results. The id depends only on the mean.
     */
    private static BenchmarkResult withMean(String scenario, double mean) {
        return new BenchmarkResult("bm-" + mean, scenario, "pc", "1.0", mean, mean, mean, mean, 0, 0, 0, 0);
    }

    @Test
    void runIsMeasuredStoredAndListedNewestFirst() throws InterruptedException {
        BenchmarkingManager bench = get(BenchmarkingManager.class);
        BenchmarkResult first = bench.runBenchmark("bm-world-load", "pc", "1.0");
        assertEquals("pc", first.platform());
        assertEquals("1.0", first.buildVersion());
        // The measured mean lies between 100 and 150, the percentiles rise from p50 to p99, and
        // peak memory is a fixed 512,000 bytes.
        assertTrue(first.meanMs() >= 100 && first.meanMs() <= 150);
        assertTrue(first.p50Ms() <= first.p95Ms() && first.p95Ms() <= first.p99Ms());
        assertEquals(512_000, first.peakMemoryBytes());
        // The pause orders the two runs in time: getHistory lists them oldest first, while
        // getResults with a limit of 1 returns only the newest.
        Thread.sleep(2);
        BenchmarkResult second = bench.runBenchmark("bm-world-load", "mac", "1.1");
        assertEquals(List.of(first, second), bench.getHistory("bm-world-load"));
        assertEquals(List.of(second), bench.getResults("bm-world-load", 1));
        assertEquals(List.of(), bench.getResults("bm-unknown", 5));
        assertEquals(List.of(), bench.getHistory("bm-unknown"));
    }

    @Test
    void compareSetsTheGivenBaselineThenJudgesAgainstIt() {
        BenchmarkingManager bench = get(BenchmarkingManager.class);
        BaselineComparer comparer = get(BaselineComparer.class);
        BenchmarkDiagnostics diagnostics = get(BenchmarkDiagnostics.class);
        // A scenario with no runs yields "no_data".
        assertEquals("no_data", bench.compareBaseline("bm-cmp", "base-1").verdict());
        BenchmarkingReport before = diagnostics.generateReport();

        BenchmarkResult latest = bench.runBenchmark("bm-cmp", "pc", "1.0");
        // With no baseline stored yet, the comparison stores the latest run under the given id and
        // reports "baseline_set". A second comparison against that same run reports "unchanged".
        ComparisonResult set = bench.compareBaseline("bm-cmp", "base-1");
        assertEquals("baseline_set", set.verdict());
        assertEquals("base-1", set.baselineId());
        assertEquals("base-1", comparer.getBaseline("bm-cmp").baselineId());
        assertEquals("unchanged", bench.compareBaseline("bm-cmp", "base-2").verdict());

        // A baseline mean of 50 is below any run mean of 100 or more, so the latest run is a
        // regression; a baseline of 1000 makes it an improvement. A null id is accepted while a
        // baseline exists.
        comparer.setBaseline("bm-cmp", "base-fast", withMean("bm-cmp", 50));
        assertEquals("regression", bench.compareBaseline("bm-cmp", null).verdict());
        comparer.setBaseline("bm-cmp", "base-slow", withMean("bm-cmp", 1000));
        assertEquals("improvement", bench.compareBaseline("bm-cmp", null).verdict());
        comparer.resetBaseline("bm-cmp");
        assertNull(comparer.getBaseline("bm-cmp"));
        // After a reset, a comparison with a null id stores the latest run again under an id it
        // makes itself.
        assertEquals("baseline_set", bench.compareBaseline("bm-cmp", null).verdict());
        assertNotNull(comparer.getBaseline("bm-cmp").baselineId());
        assertEquals(latest, comparer.getBaseline("bm-cmp").result());

        BenchmarkingReport after = diagnostics.generateReport();
        assertEquals(before.totalRuns() + 1, after.totalRuns());
        // Five comparisons follow the before report: baseline set, unchanged, regression,
        // improvement and baseline set again. Only one of them is a regression.
        assertEquals(before.totalComparisons() + 5, after.totalComparisons());
        assertEquals(before.totalRegressions() + 1, after.totalRegressions());
        assertEquals(1L, after.runsByScenario().get("bm-cmp"));
    }

    @Test
    void regressionStatusComparesTheLastTwoRuns() {
        BenchmarkingManager bench = get(BenchmarkingManager.class);
        bench.runBenchmark("bm-reg", "pc", "1.0");
        // With a single run there is nothing to compare, so both means and the change are zero and
        // the severity is "none".
        assertEquals(new RegressionResult("bm-reg", 0, 0, 0, "none", false), bench.getRegressionStatus("bm-reg"));
        bench.runBenchmark("bm-reg", "pc", "1.0");
        bench.runBenchmark("bm-reg", "pc", "1.1");
        List<BenchmarkResult> runs = bench.getHistory("bm-reg");
        RegressionResult status = bench.getRegressionStatus("bm-reg");
        double prev = runs.get(1).meanMs();
        double cur = runs.get(2).meanMs();
        assertEquals(prev, status.previousMean());
        assertEquals(cur, status.currentMean());
        // The change is (current − previous) / previous × 100, and a change over 5 counts as a
        // regression; for example, 100 to 106 gives 6.0 and regresses.
        assertEquals((cur - prev) / prev * 100, status.changePercent(), 1e-9);
        assertEquals(status.changePercent() > 5.0, status.regressed());
    }

    @Test
    void analyzerJudgesEachConsecutivePair() {
        // The four pairs are 100→104 (+4%, "none"), 104→112 (about +7.7%, "minor"), 112→150 (about
        // +33.9%, "major") and 150→120 (−20%, no regression).
        List<RegressionResult> pairs = new ResultsAnalyzer().detectRegressions(List.of(
                withMean("bm-an", 100), withMean("bm-an", 104), withMean("bm-an", 112), withMean("bm-an", 150),
                withMean("bm-an", 120)));
        assertEquals(4, pairs.size());
        assertEquals(100, pairs.get(0).previousMean());
        assertEquals(104, pairs.get(0).currentMean());
        assertEquals(4.0, pairs.get(0).changePercent(), 1e-9);
        assertEquals("none", pairs.get(0).severity());
        assertFalse(pairs.get(0).regressed());
        assertTrue(pairs.get(1).regressed());
        assertEquals("minor", pairs.get(1).severity());
        assertEquals("major", pairs.get(2).severity());
        assertEquals(-20.0, pairs.get(3).changePercent(), 1e-9);
        assertFalse(pairs.get(3).regressed());
    }

    @Test
    void aCancelWithNoRunGoingLeavesTheNextRunWhole() {
        BenchmarkingManager bench = get(BenchmarkingManager.class);
        get(BenchmarkExecutor.class).cancelBenchmark("bm-cancel");
        BenchmarkResult result = bench.runBenchmark("bm-cancel", "pc", "1.0");
        assertTrue(result.meanMs() >= 100);
        assertEquals(result.meanMs(), get(BenchmarkExecutor.class).getAverageRunTime("bm-cancel"), 1e-9);
    }
}
