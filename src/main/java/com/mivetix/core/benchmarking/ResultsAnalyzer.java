/*
 * Walks benchmark results in list order and compares each mean with the one just before it, giving
 * one entry for each adjacent pair. A rise above 5 percent counts as a regression, and one above
 * 20 percent as major.
 */
package com.mivetix.core.benchmarking;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares each benchmark result of a scenario with the one before it to find regressions.
 */
public class ResultsAnalyzer {
    private static final Logger log = LoggerFactory.getLogger(ResultsAnalyzer.class);

    static final double REGRESSION_THRESHOLD = 5.0;
    static final double MAJOR_THRESHOLD = 20.0;

    public List<RegressionResult> detectRegressions(List<BenchmarkResult> results) {
        List<RegressionResult> regressions = new ArrayList<>();
        // Starts at index 1, so zero or one result gives an empty list; scenarios aren't compared,
        // so neighbours are assumed to belong together.
        for (int i = 1; i < results.size(); i++) {
            BenchmarkResult previous = results.get(i - 1);
            BenchmarkResult current = results.get(i);
            double prev = previous.meanMs();
            // Percent change from the previous mean: 100 ms to 110 ms gives 10.0, a minor
            // regression. A previous mean of zero or less gives 0.
            double change = prev > 0 ? (current.meanMs() - prev) / prev * 100 : 0;
            boolean regressed = change > REGRESSION_THRESHOLD;
            String severity = !regressed ? "none" : change > MAJOR_THRESHOLD ? "major" : "minor";
            regressions.add(new RegressionResult(current.scenario(), prev, current.meanMs(), change, severity, regressed));
        }
        log.debug("Analyzed {} results, {} regressions", results.size(),
                regressions.stream().filter(RegressionResult::regressed).count());
        return regressions;
    }
}
