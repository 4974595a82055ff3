/*
 * Immutable outcome of one migration job: paths, file and byte counts, success flag and completion
 * time.
 */
package com.mivetix.core.migrationtools;

import java.time.Instant;

public record MigrationReport(
    String jobId,
    String sourcePath,
    String targetPath,
    int filesMigrated,
    int filesFailed,
    long totalBytesTransferred,
    boolean success,
    Instant completedAt
) {}
