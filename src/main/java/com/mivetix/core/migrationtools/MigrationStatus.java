/*
 * Immutable point-in-time view of a job's state, progress percentage and current operation.
 */
package com.mivetix.core.migrationtools;

import java.time.Instant;

public record MigrationStatus(
    String jobId,
    String status,
    int progressPercent,
    String currentOperation,
    Instant lastUpdated
) {}
