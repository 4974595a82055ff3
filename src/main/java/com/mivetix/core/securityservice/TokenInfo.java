package com.mivetix.core.securityservice;

import java.util.List;

/**
 * Token info for managed tokens.
 */
public record TokenInfo(String token, String subject, long issuedAt, long expiresAt, boolean revoked, List<String> scopes) {}
