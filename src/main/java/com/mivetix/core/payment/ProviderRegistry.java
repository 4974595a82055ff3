package com.mivetix.core.payment;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry for payment providers.
 */
public class ProviderRegistry {

    /**
     * Represents a payment provider.
     *
     * @param name provider name.
     * @param endpoint provider API endpoint URL.
     * @param apiVersion provider API version.
     * @param enabled whether the provider is enabled.
     */
    public record PaymentProvider(String name, String endpoint, String apiVersion, boolean enabled) {
    }

    private final ConcurrentMap<String, PaymentProvider> providers = new ConcurrentHashMap<>();
    private volatile String defaultProvider;

    /**
     * Registers a new payment provider.
     *
     * @param name provider name.
     * @param endpoint provider API endpoint URL.
     * @param apiVersion provider API version.
     * @return true if registered successfully.
     */
    public boolean register(String name, String endpoint, String apiVersion) {
        if (name == null || endpoint == null || apiVersion == null) {
            return false;
        }
        if (name.isBlank() || endpoint.isBlank() || apiVersion.isBlank()) {
            return false;
        }
        PaymentProvider existing = providers.putIfAbsent(name, new PaymentProvider(name, endpoint, apiVersion, true));
        if (existing != null) {
            return false;
        }
        if (defaultProvider == null) {
            defaultProvider = name;
        }
        return true;
    }

    /**
     * Unregisters a payment provider.
     *
     * @param name provider name.
     * @return true if the provider was removed.
     */
    public boolean unregister(String name) {
        if (name == null) {
            return false;
        }
        PaymentProvider removed = providers.remove(name);
        if (removed == null) {
            return false;
        }
        if (name.equals(defaultProvider)) {
            defaultProvider = providers.isEmpty() ? null : providers.keySet().iterator().next();
        }
        return true;
    }

    /**
     * Gets a provider by name.
     *
     * @param name provider name.
     * @return the provider, or null if not found.
     */
    public PaymentProvider get(String name) {
        return name == null ? null : providers.get(name);
    }

    /**
     * Returns all registered providers.
     *
     * @return an unmodifiable list of providers.
     */
    public List<PaymentProvider> all() {
        return List.copyOf(providers.values());
    }

    /**
     * Finds providers for a given currency; every registered provider is returned
     * for any non-blank currency code.
     *
     * @param currency the currency code.
     * @return all providers, or an empty list if the currency is null or blank.
     */
    public List<PaymentProvider> findByCurrency(String currency) {
        if (currency == null || currency.isBlank()) {
            return List.of();
        }
        return all();
    }

    /**
     * Returns the number of registered providers.
     *
     * @return the provider count.
     */
    public int count() {
        return providers.size();
    }

    /**
     * Returns the default provider name.
     *
     * @return the default provider name, or null if none registered.
     */
    public String defaultProvider() {
        return defaultProvider;
    }

    /**
     * Sets the default provider.
     *
     * @param name the provider name.
     */
    public void setDefault(String name) {
        if (name != null && providers.containsKey(name)) {
            this.defaultProvider = name;
        }
    }
}
