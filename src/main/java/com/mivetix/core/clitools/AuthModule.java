/*
 * Keeps users, tokens and sessions in memory for a CLI. A login with any non-empty username and
 * password creates a new user id, token and session and makes that token current. whoami,
 * listSessions and logout all work from the current token, so each of them depends on a previous
 * login.
 */
package com.mivetix.core.clitools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AuthModule {
    private final ConcurrentMap<String, UserInfo> users = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, String> tokens = new ConcurrentHashMap<>(); // token -> userId
    private final ConcurrentMap<String, List<SessionInfo>> sessions = new ConcurrentHashMap<>();
    /**
     * Only one token is current per module; each login replaces it, and the earlier token stays in
     * the tokens map.
     */
    private String currentToken = null;

    public LoginResult login(String username, String password) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return new LoginResult(false, null, null, "Invalid credentials");
        }
        String userId = UUID.randomUUID().toString();
        UserInfo user = new UserInfo(userId, username, "user", username + "@users.example");
        users.put(userId, user);
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        currentToken = token;
        String sessionId = UUID.randomUUID().toString();
        // Expires 86400000 ms, that is 24 hours, after creation.
        SessionInfo session = new SessionInfo(sessionId, System.currentTimeMillis(), System.currentTimeMillis() + 86400000L, "CLI");
        sessions.computeIfAbsent(userId, k -> new ArrayList<>()).add(session);
        return new LoginResult(true, token, userId, "Login successful");
    }

    public void logout() {
        if (currentToken != null) {
            String userId = tokens.remove(currentToken);
            if (userId != null) {
                // Removes the user's whole session list, not only the session from this login.
                sessions.remove(userId);
            }
            currentToken = null;
        }
    }

    public UserInfo whoami() {
        if (currentToken == null) return null;
        String userId = tokens.get(currentToken);
        return userId != null ? users.get(userId) : null;
    }

    public List<SessionInfo> listSessions() {
        if (currentToken == null) return List.of();
        String userId = tokens.get(currentToken);
        return new ArrayList<>(sessions.getOrDefault(userId, List.of()));
    }

    public String getCurrentToken() { return currentToken; }
}
