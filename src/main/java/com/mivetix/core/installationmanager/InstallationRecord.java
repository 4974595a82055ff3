/*
 * Immutable registry entry for one session; completedAt is a nullable Long and is null when the
 * registry creates the entry.
 */
package com.mivetix.core.installationmanager;

public record InstallationRecord(
    String sessionId,
    String manifestUrl,
    String status,
    long startedAt,
    Long completedAt
) {}
