/*
 * Snapshot from MetricsManager: average launch time, average memory, and peak memory.
 */
package com.mivetix.core.launcher;

public record LauncherMetrics(
    double avgLaunchTimeMs,
    double avgMemoryMb,
    int maxMemoryMb
) {}
