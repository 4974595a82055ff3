/*
 * A scenario's reference result, with the clock time BaselineComparer stored it.
 */
package com.mivetix.core.benchmarking;

public record BenchmarkBaseline(
    String baselineId,
    String scenario,
    BenchmarkResult result,
    long createdAt
) {}
