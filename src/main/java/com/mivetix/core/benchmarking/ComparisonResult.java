/*
 * Outcome of comparing a result with its scenario's baseline: a percentage change and a verdict
 * string.
 */
package com.mivetix.core.benchmarking;

public record ComparisonResult(
    String scenario,
    String baselineId,
    double changePercent,
    String verdict,
    String message
) {}
