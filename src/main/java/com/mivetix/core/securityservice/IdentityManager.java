/*
 * Issues service tokens as random UUID strings and keeps each one's TokenInfo in a concurrent map
 * keyed by the token. validateToken looks a token up and returns an AuthVerdict. Revocation marks
 * the entry as revoked but keeps it, so a revoked token stays distinguishable from an unknown one
 * and is still counted by revokedCount.
 */
package com.mivetix.core.securityservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Token management with validation, issuance, and revocation.
 */
public class IdentityManager {
    private static final Logger log = LoggerFactory.getLogger(IdentityManager.class);

    private final ConcurrentHashMap<String, TokenInfo> tokens = new ConcurrentHashMap<>();

    /** Validate a bearer token, returning a verdict. */
    public AuthVerdict validateToken(String token) {
        // ConcurrentHashMap rejects a null key, so a null token throws instead of returning a
        // verdict.
        TokenInfo info = tokens.get(token);
        if (info == null) return new AuthVerdict(false, null, "unknown", 0, "Token not found");
        // The checks run in order: not found, revoked, then expired. A token that is both revoked
        // and expired is reported as revoked.
        if (info.revoked()) return new AuthVerdict(false, info.subject(), "bearer", info.expiresAt(), "Token revoked");
        // The comparison is strict, so a token is still valid at exactly its expiresAt
        // millisecond.
        if (System.currentTimeMillis() > info.expiresAt()) return new AuthVerdict(false, info.subject(), "bearer", info.expiresAt(), "Token expired");
        return new AuthVerdict(true, info.subject(), "bearer", info.expiresAt(), "Authenticated");
    }

    /** Issue a new service token, valid for one hour. */
    public String issueServiceToken(String serviceName) {
        String token = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // 3600000 ms is one hour. The service name becomes the subject and the single scope
        // "service:" plus that name.
        TokenInfo info = new TokenInfo(token, serviceName, now, now + 3600000, false, List.of("service:" + serviceName));
        tokens.put(token, info);
        log.info("Issued token for service {}", serviceName);
        return token;
    }

    /** Revoke a token. */
    public boolean revokeToken(String token) {
        TokenInfo info = tokens.get(token);
        if (info == null) return false;
        // Records are immutable, so a copy with revoked set to true replaces the entry. Revoking
        // an already revoked token still returns true.
        tokens.put(token, new TokenInfo(info.token(), info.subject(), info.issuedAt(), info.expiresAt(), true, info.scopes()));
        log.info("Revoked token for {}", info.subject());
        return true;
    }

    /** Number of tokens that have been revoked. */
    public long revokedCount() { return tokens.values().stream().filter(TokenInfo::revoked).count(); }

    /** Get token info. */
    public TokenInfo getTokenInfo(String token) { return tokens.get(token); }
}
