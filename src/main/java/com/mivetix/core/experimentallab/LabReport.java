package com.mivetix.core.experimentallab;

import java.util.Map;

public record LabReport(
    long totalExperiments,
    long totalBenchmarks,
    long totalFeedback,
    long errorCount,
    Map<String, Long> metricsSummary
) {}
