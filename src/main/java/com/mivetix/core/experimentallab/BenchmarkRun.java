/*
 * Immutable benchmark sample holding frame rate and resource readings for one experiment.
 */
package com.mivetix.core.experimentallab;

import java.time.Instant;

public record BenchmarkRun(
    String runId,
    String experimentId,
    double fps,
    double cpu,
    double gpu,
    double ram,
    Instant timestamp
) {}
