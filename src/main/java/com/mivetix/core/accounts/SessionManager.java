/*
 * Issues and tracks login sessions, keyed by a random UUID token, each with a fixed 24-hour
 * lifetime. Sessions are never removed; expiry and revocation replace the record with an inactive
 * copy, so getSession still returns ended sessions. Creating and revoking a session feed the
 * shared diagnostics login and logout counters.
 */
package com.mivetix.core.accounts;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    public record Session(
            String token,
            String heroId,
            long createdAt,
            long expiresAt,
            boolean active
    ) {}

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AccountDiagnostics diagnostics;

    public SessionManager(AccountDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public Session createSession(String heroId) {
        String token = UUID.randomUUID().toString();
        long now = Instant.now().toEpochMilli();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int before widening to long.
        long expiresAt = now + (24 * 60 * 60 * 1000);
        Session session = new Session(token, heroId, now, expiresAt, true);
        sessions.put(token, session);
        diagnostics.recordLogin();
        log.info("Session created for hero: {}", heroId);
        return session;
    }

    /**
     * Expiry is checked lazily. A session past expiresAt is marked inactive on this call, and
     * every later call returns false at the active check.
     */
    public boolean validateSession(String token) {
        Session session = sessions.get(token);
        if (session == null) return false;
        if (!session.active()) return false;
        if (Instant.now().toEpochMilli() > session.expiresAt()) {
            Session expired = new Session(session.token(), session.heroId(), session.createdAt(), session.expiresAt(), false);
            sessions.put(token, expired);
            return false;
        }
        return true;
    }

    public Session getSession(String token) {
        return sessions.get(token);
    }

    /**
     * Marks the session inactive whatever its current state, and counts a logout each time it
     * finds the token.
     */
    public boolean revokeSession(String token) {
        Session session = sessions.get(token);
        if (session != null) {
            Session revoked = new Session(session.token(), session.heroId(), session.createdAt(), session.expiresAt(), false);
            sessions.put(token, revoked);
            diagnostics.recordLogout();
            log.info("Session revoked for hero: {}", session.heroId());
            return true;
        }
        return false;
    }

    /**
     * Filters on the active flag alone, so a session past expiresAt still counts until
     * validateSession or expireStaleSessions marks it.
     */
    public List<Session> getActiveSessions(String heroId) {
        List<Session> result = new ArrayList<>();
        for (Session session : sessions.values()) {
            if (session.heroId().equals(heroId) && session.active()) {
                result.add(session);
            }
        }
        return List.copyOf(result);
    }

    public int sessionCount(String heroId) {
        return getActiveSessions(heroId).size();
    }

    /**
     * Measures age from createdAt against maxAgeMs, independently of expiresAt. With maxAgeMs of
     * 3,600,000, a session created two hours ago is marked inactive.
     */
    public void expireStaleSessions(long maxAgeMs) {
        long now = Instant.now().toEpochMilli();
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            Session session = entry.getValue();
            if (session.active() && (now - session.createdAt()) > maxAgeMs) {
                Session expired = new Session(session.token(), session.heroId(), session.createdAt(), session.expiresAt(), false);
                sessions.put(entry.getKey(), expired);
                log.info("Session expired (stale) for hero: {}", session.heroId());
            }
        }
    }
}
