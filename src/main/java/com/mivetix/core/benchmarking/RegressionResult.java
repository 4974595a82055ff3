/*
 * Regression outcome for a scenario; the manager uses severity none and regressed false as its
 * placeholder.
 */
package com.mivetix.core.benchmarking;

public record RegressionResult(
    String scenario,
    double previousMean,
    double currentMean,
    double changePercent,
    String severity,
    boolean regressed
) {}
