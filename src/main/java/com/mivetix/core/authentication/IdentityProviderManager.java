/*
 * Registers named identity providers with an endpoint and resolves login requests against them.
 * authenticate requires a registered, enabled provider, then applies a local length check on the
 * credential and derives the user id from the provider name and the credential's hash code, so the
 * same pair always maps to the same user id. The stored endpoint plays no part in authenticate.
 */
package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages identity providers for authentication.
 * Providers are identified by name with authentication endpoints.
 */
public class IdentityProviderManager {

    public record IdentityResult(boolean success, String userId, String message) {}
    /**
     * enabled is always true for configs created by registerProvider.
     */
    public record ProviderConfig(String name, String endpoint, boolean enabled) {}

    private static final Logger log = LoggerFactory.getLogger(IdentityProviderManager.class);

    private final ConcurrentHashMap<String, ProviderConfig> providers = new ConcurrentHashMap<>();

    public void registerProvider(String name, String endpoint) {
        if (name == null || endpoint == null) {
            log.warn("Cannot register provider with null name or endpoint");
            return;
        }
        ProviderConfig config = new ProviderConfig(name, endpoint, true);
        // Re-registering a name replaces its config, including the endpoint.
        providers.put(name, config);
        log.debug("Registered provider: {}", name);
    }

    public void removeProvider(String name) {
        if (name == null) {
            log.warn("Cannot remove provider with null name");
            return;
        }
        providers.remove(name);
        log.debug("Removed provider: {}", name);
    }

    public ProviderConfig getProvider(String name) {
        if (name == null) return null;
        return providers.get(name);
    }

    public java.util.List<ProviderConfig> listProviders() {
        // Returns a copy in unspecified map order; changes to the list do not affect the registry.
        return new java.util.ArrayList<>(providers.values());
    }

    public IdentityResult authenticate(String provider, String credential) {
        if (provider == null || credential == null) {
            log.warn("Cannot authenticate with null provider or credential");
            return new IdentityResult(false, null, "Invalid input");
        }
        ProviderConfig config = providers.get(provider);
        if (config == null || !config.enabled()) {
            log.warn("Provider {} not found or disabled", provider);
            return new IdentityResult(false, null, "Provider not available");
        }
        // Simulated authentication: any credential of at least three characters is accepted
        if (credential.length() < 3) {
            // The length check runs after the provider check, so an unknown provider is reported
            // first even when the credential is also too short.
            return new IdentityResult(false, null, "Invalid credential");
        }
        // For example, provider "sso" with credential "abc" gives "sso_96354", since
        // "abc".hashCode() is 96354; a negative hash code gives an id such as "sso_-42".
        String userId = provider + "_" + credential.hashCode();
        log.debug("Authenticated via provider {} for user {}", provider, userId);
        return new IdentityResult(true, userId, "Authenticated successfully");
    }

    public int providerCount() {
        return providers.size();
    }
}
