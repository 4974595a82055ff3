/*
 * Immutable record of one combat session's timing, hit and miss counts, averages and replay
 * reference, with derived accuracy.
 */
package com.mivetix.core.pvp;

import java.time.Instant;

/** A combat session record. */
public record CombatSession(String sessionId, Instant started, Instant ended, int hits, int misses,
                             double averageCps, double averageReach, String replayReference) {
    /**
     * Hits over all attempts, e.g. 3 hits and 1 miss give 0.75; with no attempts it returns 0
     * instead of dividing by zero.
     */
    public double accuracy() { return hits + misses == 0 ? 0 : (double) hits / (hits + misses); }
}
