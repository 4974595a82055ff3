package com.mivetix.core.androidlauncher;

/**
 * Active game session record.
 *
 * @param id        session identifier
 * @param profileId associated profile identifier
 * @param startTime session start time in epoch millis
 * @param endTime   session end time in epoch millis, or null if active
 */
public record GameSession(String id, String profileId, long startTime, Long endTime) {
}
