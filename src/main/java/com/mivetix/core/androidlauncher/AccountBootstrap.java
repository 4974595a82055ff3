/*
 * Keeps a single in-memory account session. login derives a user id from the token and stores a
 * session that expires a day later, and logout clears it. refreshSession swaps in a copy of the
 * session with a new expiry. Offline access needs both the offline flag and a logged-in user.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles user account authentication, session management,
 * and offline mode support.
 */
public class AccountBootstrap {

    private static final Logger log = LoggerFactory.getLogger(AccountBootstrap.class);

    /**
     * AccountSession is a record, so refreshSession replaces the instance instead of editing it.
     */
    private final AtomicReference<AccountSession> currentSession = new AtomicReference<>();
    private final AtomicBoolean authenticated = new AtomicBoolean(false);
    private final AtomicBoolean offlineModeEnabled = new AtomicBoolean(false);
    private String currentUser;

    public AccountSession login(String token) {
        if (token == null || token.isBlank()) {
            log.warn("Login attempted with null or blank token");
            return null;
        }
        // The id is "user_" plus the token's String hash, so the same token always gets the same
        // id; a negative hash gives ids like "user_-123".
        String userId = "user_" + token.hashCode();
        // 86,400,000 ms is 24 hours, so the session expires a day after login.
        long expiresAt = System.currentTimeMillis() + 86_400_000L;
        AccountSession session = new AccountSession(userId, token, expiresAt);
        currentSession.set(session);
        authenticated.set(true);
        currentUser = userId;
        log.info("User logged in: {}", userId);
        return session;
    }

    public void logout() {
        currentSession.set(null);
        authenticated.set(false);
        currentUser = null;
        log.info("User logged out");
    }

    /**
     * Without a session this returns false. Otherwise it keeps the user id and token and moves the
     * expiry to 24 hours from now, leaving the authenticated flag and current user as they are.
     */
    public boolean refreshSession() {
        AccountSession session = currentSession.get();
        if (session == null) {
            return false;
        }
        long newExpiry = System.currentTimeMillis() + 86_400_000L;
        AccountSession refreshed = new AccountSession(session.userId(), session.token(), newExpiry);
        currentSession.set(refreshed);
        return true;
    }

    public boolean isAuthenticated() {
        return authenticated.get();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean hasOfflineAccess() {
        // Offline mode alone is not enough: this stays false until login sets a user, and turns
        // false again after logout.
        return offlineModeEnabled.get() && currentUser != null;
    }

    public void enableOfflineMode(boolean enabled) {
        offlineModeEnabled.set(enabled);
        log.info("Offline mode {}", enabled ? "enabled" : "disabled");
    }
}
