package com.mivetix.core.lan;

import java.time.Instant;

/**
 * Result of a synchronization.
 */
public record SyncResult(
    String sessionId,
    boolean success,
    int filesSynced,
    int pluginsUpdated,
    long duration,
    Instant completedAt
) {}
