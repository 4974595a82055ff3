/*
 * Creates sessions with random UUID ids and keeps them in memory, replacing the immutable token
 * whenever it is revoked or refreshed. A session counts as valid only while it is active and the
 * current time is before its expiry. Revoked tokens stay in the map as inactive entries.
 */
package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps authenticated sessions with an expiry that a refresh pushes forward.
 */
public class SessionManager {

    /**
     * ttlMillis is kept so that a refresh can apply the same lifetime again; active turns false on
     * revoke.
     */
    public record SessionToken(String sessionId, String userId, String provider, long createdAt,
                               long expiresAt, long ttlMillis, boolean active) {}

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    private final ConcurrentHashMap<String, SessionToken> sessions = new ConcurrentHashMap<>();

    public SessionToken createSession(String userId, String provider, long ttlMillis) {
        long now = System.currentTimeMillis();
        SessionToken token = new SessionToken(UUID.randomUUID().toString(), userId, provider, now,
                now + ttlMillis, ttlMillis, true);
        sessions.put(token.sessionId(), token);
        log.debug("Created session {} for user {}", token.sessionId(), userId);
        return token;
    }

    public SessionToken getSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public boolean revokeSession(String sessionId) {
        if (sessionId == null) return false;
        SessionToken token = sessions.get(sessionId);
        if (token == null || !token.active()) return false;
        // Revoking keeps the expiry and only clears active; an unknown or already revoked id
        // returns false.
        sessions.put(sessionId, new SessionToken(token.sessionId(), token.userId(), token.provider(),
                token.createdAt(), token.expiresAt(), token.ttlMillis(), false));
        log.debug("Revoked session {}", sessionId);
        return true;
    }

    public boolean refreshSession(String sessionId) {
        if (sessionId == null) return false;
        SessionToken token = sessions.get(sessionId);
        // Only active is checked, so an expired session can still be refreshed: with a TTL of 1000
        // created at t=0 and refreshed at t=5000, it expires at 6000.
        if (token == null || !token.active()) return false;
        sessions.put(sessionId, new SessionToken(token.sessionId(), token.userId(), token.provider(),
                token.createdAt(), System.currentTimeMillis() + token.ttlMillis(), token.ttlMillis(), true));
        return true;
    }

    public boolean isValid(String sessionId) {
        SessionToken token = getSession(sessionId);
        // The check is strict: when the current time equals expiresAt, the session is already
        // invalid.
        return token != null && token.active() && System.currentTimeMillis() < token.expiresAt();
    }
}
