/*
 * Recovery progress for a region, with start and estimated completion times.
 */
package com.mivetix.core.disasterrecovery;

public record RecoveryStatus(
    String region,
    String status,
    double progress,
    long startedAt,
    long estimatedCompletion,
    String currentOperation
) {}
