package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps authenticated sessions with an expiry that a refresh pushes forward.
 */
public class SessionManager {

    /** One session: who, through which provider, until when, and whether it is still active. */
    public record SessionToken(String sessionId, String userId, String provider, long createdAt,
                               long expiresAt, long ttlMillis, boolean active) {}

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    private final ConcurrentHashMap<String, SessionToken> sessions = new ConcurrentHashMap<>();

    /** Stores an active session for {@code userId} that expires {@code ttlMillis} from now. */
    public SessionToken createSession(String userId, String provider, long ttlMillis) {
        long now = System.currentTimeMillis();
        SessionToken token = new SessionToken(UUID.randomUUID().toString(), userId, provider, now,
                now + ttlMillis, ttlMillis, true);
        sessions.put(token.sessionId(), token);
        log.debug("Created session {} for user {}", token.sessionId(), userId);
        return token;
    }

    /** Returns the session, or null if unknown. */
    public SessionToken getSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Marks the session inactive; true only if it was active. */
    public boolean revokeSession(String sessionId) {
        if (sessionId == null) return false;
        SessionToken token = sessions.get(sessionId);
        if (token == null || !token.active()) return false;
        sessions.put(sessionId, new SessionToken(token.sessionId(), token.userId(), token.provider(),
                token.createdAt(), token.expiresAt(), token.ttlMillis(), false));
        log.debug("Revoked session {}", sessionId);
        return true;
    }

    /** Sets the expiry of an active session to its ttl from now; true if the session is active. */
    public boolean refreshSession(String sessionId) {
        if (sessionId == null) return false;
        SessionToken token = sessions.get(sessionId);
        if (token == null || !token.active()) return false;
        sessions.put(sessionId, new SessionToken(token.sessionId(), token.userId(), token.provider(),
                token.createdAt(), System.currentTimeMillis() + token.ttlMillis(), token.ttlMillis(), true));
        return true;
    }

    /** True if the session is active and not expired; false for null or unknown ids. */
    public boolean isValid(String sessionId) {
        SessionToken token = getSession(sessionId);
        return token != null && token.active() && System.currentTimeMillis() < token.expiresAt();
    }
}
