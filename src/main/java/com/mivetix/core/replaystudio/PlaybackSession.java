/*
 * Immutable playback state; PlaybackEngine puts in a whole new copy on each change.
 */
package com.mivetix.core.replaystudio;

public record PlaybackSession(String sessionId, String replayId, boolean playing,
                                   boolean paused, long currentFrame, double speed) {}
