package com.mivetix.core.securityservice;

/**
 * Authentication verdict from IdentityManager.
 */
public record AuthVerdict(boolean authenticated, String userId, String tokenType, long expiresAt, String message) {}
