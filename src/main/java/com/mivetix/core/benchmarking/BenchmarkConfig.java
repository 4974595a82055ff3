/*
 * Settings for one BenchmarkExecutor.execute call; the parameters supply the reported platform and
 * version.
 */
package com.mivetix.core.benchmarking;

import java.util.Map;

public record BenchmarkConfig(
    String scenario,
    int iterations,
    int warmupIterations,
    long timeoutMs,
    Map<String, String> parameters
) {}
