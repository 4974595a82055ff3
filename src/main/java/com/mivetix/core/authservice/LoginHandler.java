package com.mivetix.core.authservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Handles user login attempts with credential validation.
 */
public class LoginHandler {

    private static final Logger log = LoggerFactory.getLogger(LoginHandler.class);

    private final Map<String, String> credentials = new ConcurrentHashMap<>();
    private final List<LoginAttempt> loginHistory = new ArrayList<>();
    /** Username to the userId handed out at its first successful login. */
    private final Map<String, String> userIds = new ConcurrentHashMap<>();

    public LoginHandler() {
        // Default test credentials
        credentials.put("admin", "password123");
        credentials.put("testuser", "testpass");
    }

    /**
     * Attempts to log in a user with the given credentials.
     *
     * @param username the username
     * @param password the password
     * @return the login result
     */
    public LoginResult login(String username, String password) {
        if (username == null || password == null) {
            LoginAttempt attempt = new LoginAttempt(username, false, "0.0.0.0", System.currentTimeMillis());
            loginHistory.add(attempt);
            return new LoginResult(false, null, null, "Username and password are required");
        }

        boolean success = validateCredentials(username, password);
        if (!success) {
            log.warn("Failed login attempt for user: {}", username);
        }

        return buildLoginResult(username, success);
    }

    /**
     * Attempts login via an external identity provider.
     *
     * @param provider the provider name
     * @param token    the provider token
     * @return the login result
     */
    public LoginResult loginWithProvider(String provider, String token) {
        if (provider == null || token == null) {
            LoginAttempt attempt = new LoginAttempt(provider, false, "0.0.0.0", System.currentTimeMillis());
            loginHistory.add(attempt);
            return new LoginResult(false, null, null, "Provider and token are required");
        }

        // Simulate provider validation
        boolean success = token.startsWith("oauth_") && token.length() > 10;
        if (!success) {
            log.warn("Failed provider login for: {}", provider);
        }

        return buildLoginResult(provider, success);
    }

    /**
     * Validates credentials.
     *
     * @param username the username
     * @param password the password
     * @return true if credentials are valid
     */
    public boolean validateCredentials(String username, String password) {
        if (username == null || password == null) return false;
        String stored = credentials.get(username);
        return stored != null && stored.equals(password);
    }

    /**
     * Returns the login history for a user.
     *
     * @param userId the user id
     * @return list of login attempts
     */
    public List<LoginAttempt> getLoginHistory(String userId) {
        if (userId == null) return List.of();
        return loginHistory.stream()
                .filter(a -> userId.equals(a.username())
                        || (a.username() != null && userId.equals(userIds.get(a.username()))))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Sets a credential for a username.
     *
     * @param username the username
     * @param password the password
     */
    public void setCredential(String username, String password) {
        if (username != null && password != null) {
            credentials.put(username, password);
        }
    }

    private LoginResult buildLoginResult(String username, boolean success) {
        String sessionId = success ? "sess_" + UUID.randomUUID().toString().replace("-", "") : null;
        String userId = success
                ? userIds.computeIfAbsent(username, u -> "usr_" + UUID.randomUUID().toString().replace("-", "")) : null;
        String message = success ? "Login successful" : "Invalid credentials";

        LoginAttempt attempt = new LoginAttempt(username, success, "127.0.0.1", System.currentTimeMillis());
        loginHistory.add(attempt);

        if (success) {
            log.info("User {} logged in successfully", username);
        }

        return new LoginResult(success, sessionId, userId, message);
    }

    /**
     * Represents a login attempt record.
     */
    public record LoginAttempt(String username, boolean success, String ipAddress, long timestamp) {}
}
