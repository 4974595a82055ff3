/*
 * Summary statistics over count samples: centre, spread, range and upper percentiles.
 */
package com.mivetix.core.benchmarking;

public record StatisticalSummary(
    double mean,
    double median,
    double min,
    double max,
    double stdDev,
    double p95,
    double p99,
    int count
) {}
