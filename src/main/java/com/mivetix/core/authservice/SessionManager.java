package com.mivetix.core.authservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Manages user sessions with lifecycle tracking.
 */
public class SessionManager {

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    private final Map<String, SessionInfo> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger activeCount = new AtomicInteger();

    /**
     * Creates a new session for a user.
     *
     * @param userId   the user id
     * @param deviceId the device identifier
     * @return the created session info
     */
    public SessionInfo createSession(String userId, String deviceId) {
        if (userId == null) return null;
        String sessionId = "sess_" + UUID.randomUUID().toString().replace("-", "");
        long now = Instant.now().toEpochMilli();
        long expiresAt = now + 86400000; // 24 hours
        SessionInfo session = new SessionInfo(sessionId, userId, deviceId, now, expiresAt, true);
        sessions.put(sessionId, session);
        activeCount.incrementAndGet();
        log.info("Session created for user: {}", userId);
        return session;
    }

    /**
     * Retrieves a session by id.
     *
     * @param sessionId the session id
     * @return the session info, or null
     */
    public SessionInfo getSession(String sessionId) {
        if (sessionId == null) return null;
        SessionInfo session = sessions.get(sessionId);
        if (session != null && !session.active()) {
            return session; // Already inactive
        }
        if (session != null && System.currentTimeMillis() > session.expiresAt()) {
            SessionInfo expired = new SessionInfo(session.sessionId(), session.userId(),
                    session.deviceId(), session.createdAt(), session.expiresAt(), false);
            sessions.put(sessionId, expired);
            activeCount.decrementAndGet();
            return expired;
        }
        return session;
    }

    /**
     * Revokes a session.
     *
     * @param sessionId the session id
     * @return true if the session was found and revoked
     */
    public boolean revokeSession(String sessionId) {
        if (sessionId == null) return false;
        SessionInfo session = sessions.get(sessionId);
        if (session != null && session.active()) {
            SessionInfo revoked = new SessionInfo(session.sessionId(), session.userId(),
                    session.deviceId(), session.createdAt(), session.expiresAt(), false);
            sessions.put(sessionId, revoked);
            activeCount.decrementAndGet();
            log.info("Session revoked: {}", sessionId);
            return true;
        }
        return false;
    }

    /**
     * Retrieves all sessions for a user.
     *
     * @param userId the user id
     * @return list of sessions
     */
    public List<SessionInfo> getUserSessions(String userId) {
        if (userId == null) return List.of();
        return sessions.values().stream()
                .filter(s -> userId.equals(s.userId()))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Revokes all sessions for a user.
     *
     * @param userId the user id
     * @return number of sessions revoked
     */
    public int revokeAllSessions(String userId) {
        if (userId == null) return 0;
        int count = 0;
        for (Map.Entry<String, SessionInfo> entry : sessions.entrySet()) {
            SessionInfo session = entry.getValue();
            if (userId.equals(session.userId()) && session.active()) {
                SessionInfo revoked = new SessionInfo(session.sessionId(), session.userId(),
                        session.deviceId(), session.createdAt(), session.expiresAt(), false);
                sessions.put(entry.getKey(), revoked);
                count++;
            }
        }
        activeCount.addAndGet(-count);
        log.info("All {} sessions revoked for user: {}", count, userId);
        return count;
    }

    /**
     * Marks expired sessions as inactive.
     */
    public void cleanExpiredSessions() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, SessionInfo> entry : sessions.entrySet()) {
            SessionInfo session = entry.getValue();
            if (session.active() && now > session.expiresAt()) {
                SessionInfo expired = new SessionInfo(session.sessionId(), session.userId(),
                        session.deviceId(), session.createdAt(), session.expiresAt(), false);
                sessions.put(entry.getKey(), expired);
                activeCount.decrementAndGet();
                log.debug("Expired session cleaned: {}", session.sessionId());
            }
        }
    }

    /**
     * Returns the count of active sessions.
     *
     * @return active session count
     */
    public int activeSessionCount() {
        return activeCount.get();
    }
}
