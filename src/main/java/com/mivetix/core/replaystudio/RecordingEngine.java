package com.mivetix.core.replaystudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages replay recording sessions. Starts sessions, stops them to
 * produce replay files, pauses and resumes recording, and tracks session
 * status.
 */
public class RecordingEngine {

    private static final Logger log = LoggerFactory.getLogger(RecordingEngine.class);

    private final Map<String, RecordingSession> sessions = new ConcurrentHashMap<>();
    private final AtomicLong idCounter = new AtomicLong();
    private final AtomicLong frameCounter = new AtomicLong();

    /**
     * Start a new recording session for a world.
     *
     * @param worldId The world to record
     * @return A new recording session
     */
    public RecordingSession startSession(String worldId) {
        String id = nextSessionId();
        RecordingSession session = new RecordingSession(id, worldId,
                Instant.now().toEpochMilli(), false, 0);
        sessions.put(id, session);
        log.info("Recording session {} started for world '{}'", id, worldId);
        return session;
    }

    /**
     * Stop a recording session and produce a replay file.
     *
     * @param sessionId The recording session to stop
     * @return The produced replay file, or null if session not found
     */
    public ReplayFile stopSession(String sessionId) {
        RecordingSession session = sessions.remove(sessionId);
        if (session == null) {
            log.warn("No recording session found: {}", sessionId);
            return null;
        }

        String replayId = "replay-" + sessionId;
        ReplayFile file = new ReplayFile(replayId, sessionId, session.worldId(),
                Instant.now().toEpochMilli() - session.startedAt(),
                session.framesRecorded(), 0, Instant.now().toEpochMilli());
        log.info("Recording session {} stopped, {} frames recorded",
                sessionId, session.framesRecorded());
        return file;
    }

    /**
     * Pause a recording session.
     *
     * @param sessionId The session to pause
     */
    public void pauseSession(String sessionId) {
        RecordingSession session = sessions.get(sessionId);
        if (session != null) {
            sessions.put(sessionId, new RecordingSession(
                    session.sessionId(), session.worldId(),
                    session.startedAt(), true, session.framesRecorded()));
            log.info("Recording session {} paused", sessionId);
        }
    }

    /**
     * Resume a paused recording session.
     *
     * @param sessionId The session to resume
     */
    public void resumeSession(String sessionId) {
        RecordingSession session = sessions.get(sessionId);
        if (session != null) {
            sessions.put(sessionId, new RecordingSession(
                    session.sessionId(), session.worldId(),
                    session.startedAt(), false, session.framesRecorded()));
            log.info("Recording session {} resumed", sessionId);
        }
    }

    /**
     * Get the status of a recording session.
     *
     * @param sessionId The session to check
     * @return "recording" if active, "paused" if paused, or "not_found"
     */
    public String getSessionStatus(String sessionId) {
        RecordingSession session = sessions.get(sessionId);
        if (session == null) return "not_found";
        return session.paused() ? "paused" : "recording";
    }

    /**
     * Simulate recording a frame for a session.
     *
     * @param sessionId The session to record a frame for
     */
    public void recordFrame(String sessionId) {
        RecordingSession session = sessions.get(sessionId);
        if (session != null && !session.paused()) {
            frameCounter.incrementAndGet();
            sessions.put(sessionId, new RecordingSession(
                    session.sessionId(), session.worldId(),
                    session.startedAt(), false,
                    session.framesRecorded() + 1));
        }
    }

    /**
     * Get all active sessions.
     *
     * @return Copy of the active session map
     */
    public Map<String, RecordingSession> getActiveSessions() {
        return Map.copyOf(sessions);
    }

    private String nextSessionId() {
        return "rec-" + idCounter.incrementAndGet();
    }
}
