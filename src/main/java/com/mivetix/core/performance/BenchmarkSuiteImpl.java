/*
 * Times a Runnable over a number of runs, reduces the per-run durations to summary statistics in
 * milliseconds, and appends each result to a history kept per test name. runAll calls run with a
 * fixed 10 iterations per test and returns the results in input order. Every result is tagged CPU
 * and passes when its average stays under 1000 ms.
 */
package com.mivetix.core.performance;

import com.mivetix.api.performance.benchmark.BenchmarkSuite;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class BenchmarkSuiteImpl implements BenchmarkSuite {

    private static final Logger log = LoggerFactory.getLogger(BenchmarkSuiteImpl.class);
    private final Map<String, List<BenchmarkResult>> history = new ConcurrentHashMap<>();

    @Override
    public BenchmarkResult run(String testName, Runnable test, int iterations) {
        log.info("Running benchmark: {} ({} iterations)", testName, iterations);

        // iterations must be at least 1, because the median is read from the sorted array.
        double[] samples = new double[iterations];
        for (int i = 0; i < iterations; i++) {
            long start = System.nanoTime();
            test.run();
            long end = System.nanoTime();
            samples[i] = (end - start) / 1_000_000.0; // ms
        }

        // Calculate stats
        double min = Double.MAX_VALUE, max = Double.MIN_VALUE, sum = 0;
        for (double s : samples) {
            if (s < min) min = s;
            if (s > max) max = s;
            sum += s;
        }
        double avg = sum / iterations;
        double[] sorted = Arrays.stream(samples).sorted().toArray();
        // For an even count this is the upper middle sample: with 4 iterations it reads sorted[2],
        // the third smallest.
        double median = sorted[iterations / 2];
        double variance = 0;
        for (double s : samples) variance += (s - avg) * (s - avg);
        // This is the population deviation, dividing by the count rather than count - 1.
        double stdDev = Math.sqrt(variance / iterations);
        // Example: an average of 2.5 ms gives 1000 / 2.5 = 400 runs per second.
        double opsPerSec = avg > 0 ? 1000.0 / avg : 0;
        boolean passed = avg < 1000; // Pass if < 1 second avg

        BenchmarkResult result = new BenchmarkResult(
            testName, Category.CPU, min, max, avg, median, stdDev, opsPerSec, iterations, System.currentTimeMillis(), passed
        );

        history.computeIfAbsent(testName, k -> new ArrayList<>()).add(result);
        log.info("Benchmark {}: avg={}ms, ops={}/s", testName, String.format("%.3f", avg), String.format("%.1f", opsPerSec));
        return result;
    }

    @Override
    public List<BenchmarkResult> runAll(List<BenchmarkTest> tests) {
        return tests.stream()
            .map(t -> run(t.name(), t.test(), 10))
            .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public Map<String, List<BenchmarkResult>> getHistory() {
        // The map is copied, but the lists inside it are the same ones run appends to.
        return Map.copyOf(history);
    }
}
