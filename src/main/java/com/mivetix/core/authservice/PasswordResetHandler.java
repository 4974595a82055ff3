package com.mivetix.core.authservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Handles password reset workflows.
 */
public class PasswordResetHandler {

    private static final Logger log = LoggerFactory.getLogger(PasswordResetHandler.class);

    /**
     * Represents a reset request.
     */
    public record ResetRequest(String email, String token, long expiresAt, boolean used) {}

    /**
     * Represents the result of a reset request.
     */
    public record ResetRequestResult(boolean sent, String message) {}

    private final Map<String, String> userEmails = new ConcurrentHashMap<>();
    private final Map<String, ResetRequest> resetTokens = new ConcurrentHashMap<>();
    private final LoginHandler loginHandler;

    public PasswordResetHandler(LoginHandler loginHandler) {
        this.loginHandler = loginHandler;
        // Default test user
        userEmails.put("user_default", "user@mail.example");
    }

    /**
     * Requests a password reset for the given email.
     *
     * @param email the user email
     * @return the reset request result
     */
    public ResetRequestResult requestReset(String email) {
        if (email == null || email.isBlank()) {
            return new ResetRequestResult(false, "Email is required");
        }

        // Check if user exists
        String userId = userEmails.entrySet().stream()
                .filter(e -> email.equals(e.getValue()))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);

        if (userId == null) {
            return new ResetRequestResult(false, "Email not found");
        }

        // Generate reset token
        String token = "reset_" + UUID.randomUUID().toString().replace("-", "");
        ResetRequest request = new ResetRequest(email, token, System.currentTimeMillis() + 3600000, false);
        resetTokens.put(token, request);

        log.info("Password reset requested for: {}", email);
        return new ResetRequestResult(true, "Reset email sent");
    }

    /**
     * Validates a reset token.
     *
     * @param token the reset token
     * @return true if the token is valid and not expired
     */
    public boolean validateResetToken(String token) {
        if (token == null) return false;
        ResetRequest request = resetTokens.get(token);
        if (request == null) return false;
        if (request.used()) return false;
        if (System.currentTimeMillis() > request.expiresAt()) return false;
        return true;
    }

    /**
     * Resets the password using a valid token.
     *
     * @param token      the reset token
     * @param newPassword the new password
     * @return true if the reset was successful
     */
    public boolean resetPassword(String token, String newPassword) {
        if (token == null || newPassword == null || newPassword.length() < 6) {
            return false;
        }
        if (!validateResetToken(token)) {
            return false;
        }
        ResetRequest request = resetTokens.get(token);
        // Mark token as used
        ResetRequest used = new ResetRequest(request.email(), request.token(),
                request.expiresAt(), true);
        resetTokens.put(token, used);
        userEmails.entrySet().stream().filter(e -> request.email().equals(e.getValue())).findFirst()
                .ifPresent(e -> loginHandler.setCredential(e.getKey(), newPassword));

        log.info("Password reset completed for token: {}", token);
        return true;
    }

    /**
     * Returns all reset requests for a given email.
     *
     * @param email the user email
     * @return list of reset requests
     */
    public List<ResetRequest> getResetRequests(String email) {
        if (email == null) return List.of();
        return resetTokens.values().stream()
                .filter(r -> email.equals(r.email()))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Adds a user email mapping.
     *
     * @param userId the user id
     * @param email  the email
     */
    public void addUserEmail(String userId, String email) {
        if (userId != null && email != null) {
            userEmails.put(userId, email);
        }
    }
}
