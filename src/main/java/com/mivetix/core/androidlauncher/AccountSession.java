package com.mivetix.core.androidlauncher;

/**
 * Account session with expiry management.
 *
 * @param userId    user identifier
 * @param token     authentication token
 * @param expiresAt expiry timestamp in epoch millis
 */
public record AccountSession(String userId, String token, long expiresAt) {
}
