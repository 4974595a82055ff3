/*
 * One build's state; completedAt is null while the status is triggered.
 */
package com.mivetix.core.cicd;

public record BuildRecord(
    String buildId,
    String branch,
    String commitHash,
    String status,
    long triggeredAt,
    Long completedAt
) {}
