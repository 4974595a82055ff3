/*
 * Issues random opaque tokens mapped to user ids and resolves them back to those ids. It also
 * keeps a separate user-id-to-identity store, seeded with one default account, and offers a JWT
 * check that looks only at format. Tokens made by createToken are what authenticate,
 * getAuthenticatedUser and validateHeroAccount look up, and revokeToken removes them.
 */
package com.mivetix.core.apigateway;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Authenticator {
    private static final Logger log = LoggerFactory.getLogger(Authenticator.class);
    private final Map<String, String> tokenStore = new ConcurrentHashMap<>();
    private final Map<String, AccountIdentity> accountStore = new ConcurrentHashMap<>();
    /**
     * Counts tokens ever issued; revokeToken does not decrement it, so tokenCount() is not the
     * number of live tokens.
     */
    private final AtomicInteger tokenCounter = new AtomicInteger();

    public Authenticator() {
        accountStore.put("user_default", new AccountIdentity("user_default", "default_user", "user@gateway.example", true));
    }

    public record AuthResult(boolean authenticated, String userId, String message) {}
    public record AccountIdentity(String userId, String username, String email, boolean verified) {}

    /**
     * Null and blank tokens are rejected before the lookup, since ConcurrentHashMap.get throws
     * NullPointerException on a null key; an unknown token yields the invalid-or-expired result.
     */
    public AuthResult authenticate(String token) {
        if (token == null || token.isBlank()) return new AuthResult(false, null, "Token is required");
        String userId = tokenStore.get(token);
        if (userId == null) return new AuthResult(false, null, "Invalid or expired token");
        return new AuthResult(true, userId, "Authentication successful");
    }

    /**
     * Checks form only: the jwt_ prefix and more than 10 characters, so jwt_abc123 (10 characters)
     * fails and jwt_abc1234 passes; nothing is decoded or verified.
     */
    public boolean validateJwt(String jwt) {
        if (jwt == null || jwt.isBlank()) return false;
        return jwt.startsWith("jwt_") && jwt.length() > 10;
    }

    /**
     * A stored token whose user has a registered account returns that account; otherwise any token
     * starting with hero_ yields the fixed hero_user identity, even if tokenStore doesn't know it;
     * otherwise null.
     */
    public AccountIdentity validateHeroAccount(String sessionToken) {
        if (sessionToken == null || sessionToken.isBlank()) return null;
        String userId = tokenStore.get(sessionToken);
        if (userId != null) {
            AccountIdentity account = accountStore.get(userId);
            if (account != null) return account;
        }
        if (sessionToken.startsWith("hero_")) {
            return new AccountIdentity("hero_user", "hero_player", "hero@gateway.example", true);
        }
        return null;
    }

    public void revokeToken(String token) {
        if (token != null) {
            tokenStore.remove(token);
            log.debug("Token revoked");
        }
    }

    public String getAuthenticatedUser(String token) {
        if (token == null) return null;
        return tokenStore.get(token);
    }

    public int tokenCount() { return tokenCounter.get(); }

    /**
     * The token is tok_ plus the 32 hex digits of a random UUID with hyphens removed; a null
     * userId makes put throw, because ConcurrentHashMap rejects null values.
     */
    public String createToken(String userId) {
        String token = "tok_" + UUID.randomUUID().toString().replace("-", "");
        tokenStore.put(token, userId);
        tokenCounter.incrementAndGet();
        return token;
    }

    /**
     * Overwrites any identity already held under the same userId, including the seeded
     * user_default.
     */
    public void registerAccount(String userId, String username, String email, boolean verified) {
        accountStore.put(userId, new AccountIdentity(userId, username, email, verified));
    }
}
