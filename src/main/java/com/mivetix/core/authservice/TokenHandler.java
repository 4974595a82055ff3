package com.mivetix.core.authservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles authentication token lifecycle: generation, refresh, validation, and revocation.
 */
public class TokenHandler {

    private static final Logger log = LoggerFactory.getLogger(TokenHandler.class);

    /**
     * Represents decoded token claims.
     */
    public record TokenClaims(
            String userId,
            String role,
            long issuedAt,
            long expiresAt,
            Map<String, String> custom
    ) {}

    private final Map<String, TokenPair> tokenStore = new ConcurrentHashMap<>();
    private final Map<String, String> refreshToAccess = new ConcurrentHashMap<>();
    private final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private final AtomicInteger tokenCounter = new AtomicInteger();

    /**
     * Generates a new access/refresh token pair for a user.
     *
     * @param userId the user id
     * @return the token pair, or null if user id is invalid
     */
    public TokenPair generateTokenPair(String userId) {
        if (userId == null) return null;
        String accessToken = "at_" + UUID.randomUUID().toString().replace("-", "");
        String refreshToken = "rt_" + UUID.randomUUID().toString().replace("-", "");
        long expiresIn = 3600000; // 1 hour
        TokenPair pair = new TokenPair(accessToken, refreshToken, expiresIn);
        tokenStore.put(accessToken, pair);
        tokenUsers.put(accessToken, userId);
        refreshToAccess.put(refreshToken, accessToken);
        tokenCounter.incrementAndGet();
        log.debug("Token pair generated for user: {}", userId);
        return pair;
    }

    /**
     * Refreshes an access token using a valid refresh token.
     *
     * @param refreshToken the refresh token
     * @return a new token pair, or null if refresh token is invalid
     */
    public TokenPair refreshAccessToken(String refreshToken) {
        if (refreshToken == null) return null;
        String accessToken = refreshToAccess.get(refreshToken);
        if (accessToken == null) return null;
        TokenPair oldPair = tokenStore.get(accessToken);
        if (oldPair == null) return null;

        TokenPair newPair = new TokenPair(
                "at_" + UUID.randomUUID().toString().replace("-", ""),
                refreshToken,
                3600000
        );
        tokenStore.put(newPair.accessToken(), newPair);
        tokenUsers.put(newPair.accessToken(), tokenUsers.remove(accessToken));
        tokenStore.remove(accessToken);
        refreshToAccess.put(refreshToken, newPair.accessToken());
        log.debug("Access token refreshed");
        return newPair;
    }

    /**
     * Validates an access token.
     *
     * @param token the access token
     * @return true if the token is valid
     */
    public boolean validateAccessToken(String token) {
        if (token == null) return false;
        TokenPair pair = tokenStore.get(token);
        if (pair == null) return false;
        return token.equals(pair.accessToken());
    }

    /**
     * Revokes an access token together with its refresh token.
     *
     * @param token the access token to revoke
     * @return true if the token was found and revoked
     */
    public boolean revokeToken(String token) {
        if (token == null) return false;
        TokenPair removed = tokenStore.remove(token);
        if (removed != null) {
            tokenUsers.remove(token);
            refreshToAccess.remove(removed.refreshToken());
            tokenCounter.decrementAndGet();
            log.debug("Token revoked: {}", token);
            return true;
        }
        return false;
    }

    /**
     * Revokes all tokens of a user.
     *
     * @param userId the user id
     * @return the number of tokens revoked
     */
    public int revokeAllUserTokens(String userId) {
        if (userId == null) return 0;
        int count = 0;
        Iterator<Map.Entry<String, TokenPair>> iterator = tokenStore.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TokenPair> entry = iterator.next();
            if (!userId.equals(tokenUsers.get(entry.getKey()))) continue;
            iterator.remove();
            tokenUsers.remove(entry.getKey());
            refreshToAccess.remove(entry.getValue().refreshToken());
            count++;
        }
        tokenCounter.addAndGet(-count);
        return count;
    }

    /**
     * Returns the current count of active tokens.
     *
     * @return token count
     */
    public int tokenCount() {
        return tokenCounter.get();
    }

    /**
     * Decodes token claims (in-memory decoding only, no crypto).
     *
     * @param token the access token
     * @return decoded claims, or null if token is invalid
     */
    public TokenClaims decodeToken(String token) {
        if (token == null) return null;
        if (!tokenStore.containsKey(token)) return null;
        long now = System.currentTimeMillis();
        return new TokenClaims(
                tokenUsers.get(token),
                "user",
                now,
                now + 3600000,
                Map.of("source", "decode")
        );
    }
}
