/*
 * Immutable snapshot of one install: its id, manifest URL, status string, progress and start time
 * in epoch milliseconds.
 */
package com.mivetix.core.installationmanager;

public record InstallationSession(
    String id,
    String manifestUrl,
    String status,
    double progress,
    long startedAt
) {}
