/*
 * Immutable record of one play session: its time span, length in minutes and counts of resources
 * and objectives.
 */
package com.mivetix.core.survival;

import java.time.Instant;

public record SessionRecord(
    String sessionId,
    Instant startTime,
    Instant endTime,
    long elapsedMinutes,
    int resourcesCollected,
    int objectivesCompleted
) {}
