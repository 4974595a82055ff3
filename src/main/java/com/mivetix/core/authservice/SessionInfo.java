package com.mivetix.core.authservice;

/**
 * Represents information about a user session.
 */
public record SessionInfo(
        String sessionId,
        String userId,
        String deviceId,
        long createdAt,
        long expiresAt,
        boolean active
) {}
