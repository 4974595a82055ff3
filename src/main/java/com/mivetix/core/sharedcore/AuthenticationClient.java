package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Client for authentication operations.
 */
public class AuthenticationClient {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationClient.class);

    public record AuthToken(String accessToken, String refreshToken, long expiresAt, String userId) {}

    private final AtomicReference<AuthToken> currentToken = new AtomicReference<>(null);
    private final AtomicBoolean authenticated = new AtomicBoolean(false);
    private volatile String baseUrl = "";
    private volatile String currentUserId = "";

    /**
     * Logs in with username and password.
     * @param username the username
     * @param password the password
     * @return the auth token or null if either credential is null
     */
    public AuthToken login(String username, String password) {
        if (username == null || password == null) {
            log.warn("login called with null credentials");
            return null;
        }
        AuthToken token = new AuthToken("tok_" + username, "ref_" + username, System.currentTimeMillis() + 3600000, username);
        currentToken.set(token);
        authenticated.set(true);
        currentUserId = username;
        log.info("User logged in: {}", username);
        return token;
    }

    /**
     * Logs in with a token.
     * @param token the auth token
     * @return true if login successful
     */
    public boolean loginWithToken(String token) {
        if (token == null || token.isBlank()) {
            log.warn("loginWithToken called with null or blank token");
            return false;
        }
        AuthToken authToken = new AuthToken(token, "ref_" + token, System.currentTimeMillis() + 3600000, "user_from_token");
        currentToken.set(authToken);
        authenticated.set(true);
        currentUserId = "user_from_token";
        log.info("Logged in with token");
        return true;
    }

    /**
     * Refreshes the current token.
     * @return true if refresh successful
     */
    public boolean refreshToken() {
        AuthToken current = currentToken.get();
        if (current == null) {
            log.warn("refreshToken called without prior login");
            return false;
        }
        AuthToken refreshed = new AuthToken(current.accessToken(), "ref_" + System.currentTimeMillis(),
                System.currentTimeMillis() + 3600000, current.userId());
        currentToken.set(refreshed);
        log.info("Token refreshed for user: {}", current.userId());
        return true;
    }

    /**
     * Logs out the current user.
     */
    public void logout() {
        currentToken.set(null);
        authenticated.set(false);
        currentUserId = "";
        log.info("User logged out");
    }

    /**
     * Checks if the user is authenticated.
     * @return true if authenticated
     */
    public boolean isAuthenticated() {
        return authenticated.get();
    }

    /**
     * Returns the current token.
     * @return the current auth token or null
     */
    public AuthToken getCurrentToken() {
        return currentToken.get();
    }

    /**
     * Returns the current user ID.
     * @return the user ID or empty string
     */
    public String getUserId() {
        return currentUserId;
    }

    /**
     * Sets the base URL for the authentication server.
     * @param url the base URL
     */
    public void setBaseUrl(String url) {
        this.baseUrl = url;
        log.info("Base URL set to: {}", url);
    }
}
