package com.mivetix.core.replaystudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plays back recorded replays. Supports play, pause, seek, stop, and
 * playback speed control.
 */
public class PlaybackEngine {

    private static final Logger log = LoggerFactory.getLogger(PlaybackEngine.class);

    private final Map<String, PlaybackSession> sessions = new ConcurrentHashMap<>();
    private final AtomicLong idCounter = new AtomicLong();

    /**
     * Start playback of a replay.
     *
     * @param replayId The replay to play back
     * @return A new playback session
     */
    public PlaybackSession startPlayback(String replayId) {
        String id = nextSessionId();
        PlaybackSession session = new PlaybackSession(id, replayId, true, false, 0L, 1.0);
        sessions.put(id, session);
        log.info("Playback session {} started for replay '{}'", id, replayId);
        return session;
    }

    /**
     * Stop a playback session.
     *
     * @param sessionId The playback session to stop
     */
    public void stopPlayback(String sessionId) {
        PlaybackSession removed = sessions.remove(sessionId);
        if (removed != null) {
            log.info("Playback session {} stopped", sessionId);
        }
    }

    /**
     * Pause a playback session.
     *
     * @param sessionId The playback session to pause
     */
    public void pausePlayback(String sessionId) {
        PlaybackSession session = sessions.get(sessionId);
        if (session != null) {
            sessions.put(sessionId, new PlaybackSession(
                    session.sessionId(), session.replayId(),
                    session.playing(), true,
                    session.currentFrame(), session.speed()));
            log.info("Playback session {} paused", sessionId);
        }
    }

    /**
     * Seek to a specific frame in the replay.
     *
     * @param sessionId The playback session
     * @param frame The target frame number
     */
    public void seek(String sessionId, long frame) {
        PlaybackSession session = sessions.get(sessionId);
        if (session != null) {
            sessions.put(sessionId, new PlaybackSession(
                    session.sessionId(), session.replayId(),
                    session.playing(), session.paused(),
                    frame, session.speed()));
            log.info("Playback session {} seeked to frame {}", sessionId, frame);
        }
    }

    /**
     * Get the current playback frame.
     *
     * @param sessionId The playback session
     * @return The current frame number, or -1 if not found
     */
    public long getCurrentFrame(String sessionId) {
        PlaybackSession session = sessions.get(sessionId);
        return session != null ? session.currentFrame() : -1;
    }

    /**
     * Get the playback speed.
     *
     * @param sessionId The playback session
     * @return The playback speed multiplier
     */
    public double getPlaybackSpeed(String sessionId) {
        PlaybackSession session = sessions.get(sessionId);
        return session != null ? session.speed() : 1.0;
    }

    /**
     * Set the playback speed.
     *
     * @param sessionId The playback session
     * @param speed The speed multiplier (1.0 = normal)
     */
    public void setPlaybackSpeed(String sessionId, double speed) {
        PlaybackSession session = sessions.get(sessionId);
        if (session != null) {
            sessions.put(sessionId, new PlaybackSession(
                    session.sessionId(), session.replayId(),
                    session.playing(), session.paused(),
                    session.currentFrame(), speed));
            log.info("Playback session {} speed set to {}", sessionId, speed);
        }
    }

    private String nextSessionId() {
        return "play-" + idCounter.incrementAndGet();
    }
}
