/*
 * Listing view of a replay; recordedAt is filled from ReplayFile.exportedAt.
 */
package com.mivetix.core.replaystudio;

public record ReplayMetadata(String replayId, String worldId, long durationMs,
                             long frameCount, long sizeBytes, long recordedAt) {}
