/*
 * Maps tokens to a user id and a list of granted scopes, and checks a token against a required
 * scope. Both maps are keyed by the same token: registerToken writes to both and revokeToken
 * clears both. A token absent from the user map fails authentication no matter what scopes are
 * stored for it.
 */
package com.mivetix.core.publicapi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AuthHandler {
    private final ConcurrentMap<String, String> tokenUserMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> tokenScopesMap = new ConcurrentHashMap<>();

    /**
     * Unknown tokens fail with a null user. Known tokens fail only when a non-empty scope is
     * requested and missing from their list, so a null or empty scope passes any known token.
     */
    public AuthResult authenticate(String token, String scope) {
        String userId = tokenUserMap.get(token);
        if (userId == null) {
            return new AuthResult(false, null, List.of(), "Invalid token");
        }
        List<String> scopes = tokenScopesMap.getOrDefault(token, List.of());
        if (scope != null && !scope.isEmpty() && !scopes.contains(scope)) {
            return new AuthResult(false, userId, scopes, "Missing required scope: " + scope);
        }
        return new AuthResult(true, userId, scopes, "Authenticated");
    }

    public boolean validateScope(String token, String requiredScope) {
        List<String> scopes = tokenScopesMap.get(token);
        // A null result from the map means the token has no scope entry, and this is treated as
        // lacking the scope.
        return scopes != null && scopes.contains(requiredScope);
    }

    public void revokeToken(String token) {
        tokenUserMap.remove(token);
        tokenScopesMap.remove(token);
    }

    public List<String> getTokenScopes(String token) {
        // Returns a fresh copy, so callers cannot change the stored list; an unknown token gives
        // an empty list.
        return new ArrayList<>(tokenScopesMap.getOrDefault(token, List.of()));
    }

    public void registerToken(String token, String userId, List<String> scopes) {
        tokenUserMap.put(token, userId);
        // Stores a copy of the scopes, so later changes to the caller's list have no effect on the
        // token.
        tokenScopesMap.put(token, new ArrayList<>(scopes));
    }
}
