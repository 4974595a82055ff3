/*
 * Immutable recording state; RecordingEngine replaces it on each pause, resume and frame.
 */
package com.mivetix.core.replaystudio;

public record RecordingSession(String sessionId, String worldId, long startedAt,
                               boolean paused, long framesRecorded) {}
