package com.mivetix.core.authservice;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles user logout and session invalidation.
 */
public class LogoutHandler {

    private final Map<String, String> activeSessions = new ConcurrentHashMap<>();
    private final AtomicInteger activeCount = new AtomicInteger();

    public LogoutHandler() {
        activeSessions.put("sess_init", "usr_init");
        activeCount.set(1);
    }

    /**
     * Logs out a specific session.
     *
     * @param sessionId the session to log out
     * @return true if the session was found and removed
     */
    public boolean logout(String sessionId) {
        if (sessionId == null) return false;
        String removed = activeSessions.remove(sessionId);
        if (removed != null) {
            activeCount.decrementAndGet();
            return true;
        }
        return false;
    }

    /**
     * Logs out all sessions for a given user.
     *
     * @param userId the user id
     * @return number of sessions removed
     */
    public int logoutAll(String userId) {
        if (userId == null) return 0;
        int count = 0;
        Iterator<Map.Entry<String, String>> iterator = activeSessions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (userId.equals(entry.getValue())) {
                iterator.remove();
                count++;
            }
        }
        activeCount.addAndGet(-count);
        return count;
    }

    /**
     * Invalidates all tokens for a user by logging out all of their sessions.
     *
     * @param userId the user id
     * @return true if tokens were invalidated
     */
    public boolean invalidateTokens(String userId) {
        if (userId == null) return false;
        logoutAll(userId);
        return true;
    }

    /**
     * Returns the count of active sessions for a user.
     *
     * @param userId the user id
     * @return active session count
     */
    public int getActiveSessionCount(String userId) {
        if (userId == null) return 0;
        return (int) activeSessions.values().stream()
                .filter(id -> userId.equals(id))
                .count();
    }

    /**
     * Adds a session.
     *
     * @param sessionId the session id
     * @param userId    the user id
     */
    public void addSession(String sessionId, String userId) {
        activeSessions.put(sessionId, userId);
        activeCount.incrementAndGet();
    }
}
