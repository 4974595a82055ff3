/*
 * Immutable snapshot of BackupDiagnostics counters, without the error message list.
 */
package com.mivetix.core.backuprestore;

public record BackupReport(
        long totalBackups,
        long successfulBackups,
        long failedBackups,
        long totalRestores,
        long successfulRestores,
        long totalVerifications,
        long passedVerifications,
        long errorCount
) {}
