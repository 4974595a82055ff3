/*
 * Stores every started session in a map keyed by random UUID and remembers the latest one as
 * active. Starting a session replaces the active id without ending the previous session.
 * endSession records an end time and clears the active id only if it still points at that session.
 * Sessions are never removed, so history includes ended ones.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages game sessions including start, end, and history.
 */
public class SessionManager {

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    private final ConcurrentHashMap<String, GameSession> sessions = new ConcurrentHashMap<>();
    private final AtomicReference<String> activeSessionId = new AtomicReference<>();

    public GameSession startSession(String profileId) {
        if (profileId == null) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        // A null end time marks a session that has not ended.
        GameSession session = new GameSession(id, profileId, System.currentTimeMillis(), null);
        sessions.put(id, session);
        activeSessionId.set(id);
        log.info("Session started: {} for profile {}", id, profileId);
        return session;
    }

    public void endSession(String sessionId) {
        if (sessionId == null) {
            return;
        }
        sessions.computeIfPresent(sessionId, (k, s) ->
                new GameSession(s.id(), s.profileId(), s.startTime(), System.currentTimeMillis()));
        // compareAndSet keeps a newer active session in place when an older one is ended.
        activeSessionId.compareAndSet(sessionId, null);
        log.info("Session ended: {}", sessionId);
    }

    public GameSession getActiveSession() {
        String id = activeSessionId.get();
        return id != null ? sessions.get(id) : null;
    }

    public List<GameSession> getSessionHistory() {
        // Copies values in map iteration order, which is not start order.
        return Collections.unmodifiableList(new ArrayList<>(sessions.values()));
    }

    public long getSessionDuration(String sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session == null) {
            return -1;
        }
        // An open session is measured up to now, so one started 5,000 ms ago gives 5000. Unknown
        // ids give -1, and a null id throws from ConcurrentHashMap.get.
        long end = session.endTime() != null ? session.endTime() : System.currentTimeMillis();
        return end - session.startTime();
    }

    public boolean isSessionActive() {
        return activeSessionId.get() != null;
    }
}
