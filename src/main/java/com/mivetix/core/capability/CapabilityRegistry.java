package com.mivetix.core.capability;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Registry for all registered capabilities across the platform.
 */
public class CapabilityRegistry {
    private final Map<String, CapabilityInfo> capabilities = new ConcurrentHashMap<>();

    /**
     * Register a new capability.
     */
    public void register(CapabilityInfo info) {
        if (capabilities.containsKey(info.capabilityId())) {
            throw new IllegalStateException("Capability already registered: " + info.capabilityId());
        }
        capabilities.put(info.capabilityId(), info);
    }

    /**
     * Unregister a capability by ID.
     */
    public void unregister(String capabilityId) {
        capabilities.remove(capabilityId);
    }

    /**
     * Get a capability by its ID.
     */
    public CapabilityInfo get(String capabilityId) {
        return capabilities.get(capabilityId);
    }

    /**
     * Check if a capability exists.
     */
    public boolean has(String capabilityId) {
        return capabilities.containsKey(capabilityId);
    }

    /**
     * Get all registered capabilities.
     */
    public List<CapabilityInfo> getAll() {
        return List.copyOf(capabilities.values());
    }

    /**
     * Get capabilities by namespace.
     */
    public List<CapabilityInfo> getByNamespace(String namespace) {
        return capabilities.values().stream()
                .filter(c -> c.namespace().equals(namespace))
                .collect(Collectors.toList());
    }

    /**
     * Get capabilities by type.
     */
    public List<CapabilityInfo> getByType(CapabilityType type) {
        return capabilities.values().stream()
                .filter(c -> c.tags().contains(type.name().toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * Get the number of registered capabilities.
     */
    public int count() {
        return capabilities.size();
    }

    /**
     * Clear all capabilities.
     */
    public void clear() {
        capabilities.clear();
    }
}
