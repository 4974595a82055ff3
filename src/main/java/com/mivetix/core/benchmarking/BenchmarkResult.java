/*
 * Figures for one benchmark run: executor timings in milliseconds, with memory, CPU and FPS set to
 * fixed values.
 */
package com.mivetix.core.benchmarking;

public record BenchmarkResult(
    String resultId,
    String scenario,
    String platform,
    String buildVersion,
    double meanMs,
    double p50Ms,
    double p95Ms,
    double p99Ms,
    long peakMemoryBytes,
    double cpuUsage,
    double fps,
    long completedAt
) {}
