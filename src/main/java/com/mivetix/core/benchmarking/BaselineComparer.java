/*
 * Keeps one baseline result per scenario and rates new results by the percentage change of their
 * mean time against it. The first comparison for a scenario stores the incoming result as its
 * baseline. Later comparisons read that baseline but never replace it, so only setBaseline or
 * resetBaseline moves the reference.
 */
package com.mivetix.core.benchmarking;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BaselineComparer {

    private final ConcurrentHashMap<String, BenchmarkBaseline> baselines = new ConcurrentHashMap<>();

    public void setBaseline(String scenario, String baselineId, BenchmarkResult result) {
        baselines.put(scenario, new BenchmarkBaseline(baselineId, scenario, result, System.currentTimeMillis()));
    }

    public BenchmarkBaseline getBaseline(String scenario) {
        return baselines.get(scenario);
    }

    public ComparisonResult compare(String scenario, String baselineId, BenchmarkResult result) {
        BenchmarkBaseline baseline = baselines.get(scenario);
        // With no baseline yet, the given result becomes one under the caller's ID (or a random
        // one) and the change is reported as zero.
        if (baseline == null) {
            String id = baselineId != null ? baselineId : UUID.randomUUID().toString();
            setBaseline(scenario, id, result);
            return new ComparisonResult(scenario, id, 0,
                "baseline_set",
                "No prior baseline; set as baseline");
        }

        double prev = baseline.result().meanMs();
        // Percentage change of the mean: with a baseline of 100 ms, 107 ms gives +7 (a
        // regression), 94 ms gives -6 (an improvement) and 103 ms stays unchanged. A baseline mean
        // of zero or less yields 0.
        double change = prev > 0 ? ((result.meanMs() - prev) / prev) * 100 : 0;
        String verdict = change > 5.0 ? "regression" : change < -5.0 ? "improvement" : "unchanged";
        String msg = String.format("Changed by %.2f%% compared to baseline %s",
            change, baseline.baselineId());

        // The stored baseline's ID is reported, so the baselineId argument only matters when no
        // baseline exists yet.
        return new ComparisonResult(scenario, baseline.baselineId(), change, verdict, msg);
    }

    public java.util.List<ComparisonResult> compareAll() {
        java.util.List<ComparisonResult> results = new java.util.ArrayList<>();
        // Emits a zero-change placeholder for each stored scenario; no new results are examined.
        baselines.forEach((scenario, baseline) -> {
            results.add(new ComparisonResult(scenario, baseline.baselineId(), 0,
                "no_new_result",
                "No new result to compare"));
        });
        return results;
    }

    public void resetBaseline(String scenario) {
        baselines.remove(scenario);
    }
}
