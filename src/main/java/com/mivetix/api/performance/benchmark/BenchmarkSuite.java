package com.mivetix.api.performance.benchmark;

import java.util.List;
import java.util.Map;

/** Runs micro-benchmarks and keeps their results. */
public interface BenchmarkSuite {
    /** What a benchmark measures. */
    enum Category { CPU, MEMORY, IO, RENDER }

    /** Timings of one benchmark run, in milliseconds. */
    record BenchmarkResult(String testName, Category category, double min, double max, double avg, double median,
                           double stdDev, double opsPerSec, int iterations, long timestamp, boolean passed) {}

    /** A named benchmark body. */
    record BenchmarkTest(String name, Runnable test) {}

    BenchmarkResult run(String testName, Runnable test, int iterations);

    List<BenchmarkResult> runAll(List<BenchmarkTest> tests);

    Map<String, List<BenchmarkResult>> getHistory();
}
