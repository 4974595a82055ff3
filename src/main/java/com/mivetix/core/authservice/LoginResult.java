package com.mivetix.core.authservice;

/**
 * Represents the result of a login operation.
 */
public record LoginResult(
        boolean success,
        String sessionId,
        String userId,
        String message
) {}
