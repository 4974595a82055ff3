/*
 * A stopped recording; durationMs is the stop time minus the session's start time.
 */
package com.mivetix.core.replaystudio;

public record ReplayFile(String replayId, String sessionId, String worldId,
                         long durationMs, long frameCount, long sizeBytes, long exportedAt) {}
