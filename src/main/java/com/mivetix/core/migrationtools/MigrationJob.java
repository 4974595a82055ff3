/*
 * Immutable snapshot of a migration job; changing its status means building a new instance.
 */
package com.mivetix.core.migrationtools;

import java.time.Instant;
import java.util.List;

public record MigrationJob(
    String jobId,
    String sourcePath,
    String targetPath,
    List<String> assetTypes,
    String status,
    Instant createdAt
) {}
