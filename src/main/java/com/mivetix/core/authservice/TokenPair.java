package com.mivetix.core.authservice;

/**
 * Represents a pair of access and refresh tokens.
 */
public record TokenPair(String accessToken, String refreshToken, long expiresIn) {}
