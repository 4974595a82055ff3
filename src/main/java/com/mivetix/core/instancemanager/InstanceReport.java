/*
 * Immutable snapshot of the diagnostics counters, one field per counter, built by generateReport.
 */
package com.mivetix.core.instancemanager;

public record InstanceReport(
    long totalCreations,
    long totalDeletions,
    long totalExports,
    long successfulExports,
    long failedExports,
    long totalImports,
    long successfulImports,
    long failedImports,
    long totalErrors
) {}
