/*
 * Launch, install and error counters copied out by DiagnosticsManager.generateReport.
 */
package com.mivetix.core.launcher;

public record LauncherReport(
    long totalLaunches,
    long successfulLaunches,
    long failedLaunches,
    long totalInstalls,
    long successfulInstalls,
    long errorCount
) {}
