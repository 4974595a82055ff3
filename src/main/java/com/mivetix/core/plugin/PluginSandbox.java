package com.mivetix.core.plugin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks per-plugin resource limits and records limit violations.
 */
public class PluginSandbox {

    private static final Logger log = LoggerFactory.getLogger(PluginSandbox.class);

    private final Map<String, SandboxInstance> sandboxes;

    public PluginSandbox() {
        this.sandboxes = new ConcurrentHashMap<>();
    }

    /**
     * Creates a new sandbox for a plugin.
     *
     * @param pluginId The plugin ID
     * @param limits Resource limits for the sandbox
     * @return True if sandbox was created successfully
     */
    public boolean createSandbox(String pluginId, Map<String, Object> limits) {
        if (sandboxes.containsKey(pluginId)) {
            log.warn("Sandbox already exists for plugin: {}", pluginId);
            return false;
        }

        sandboxes.put(pluginId, new SandboxInstance(pluginId, limits));
        log.info("Sandbox created for plugin: {}", pluginId);
        return true;
    }

    /**
     * Destroys a plugin's sandbox.
     *
     * @param pluginId The plugin ID
     * @return True if sandbox was destroyed
     */
    public boolean destroySandbox(String pluginId) {
        SandboxInstance removed = sandboxes.remove(pluginId);
        if (removed != null) {
            log.info("Sandbox destroyed for plugin: {}", pluginId);
            return true;
        }
        return false;
    }

    /**
     * Gets the sandbox configuration for a plugin.
     *
     * @param pluginId The plugin ID
     * @return The sandbox configuration
     */
    public Map<String, Object> getSandbox(String pluginId) {
        SandboxInstance instance = sandboxes.get(pluginId);
        if (instance == null) return Map.of();
        return instance.asMap();
    }

    /**
     * Enforces resource limits on a plugin.
     *
     * @param pluginId The plugin ID
     * @param resourceType The resource type to check
     * @param amount The amount of the resource
     * @return True if the limit is not exceeded
     */
    public boolean enforceLimits(String pluginId, String resourceType, long amount) {
        SandboxInstance instance = sandboxes.get(pluginId);
        if (instance == null) return false;

        long max = instance.getLimit(resourceType);
        if (max >= 0 && amount > max) {
            instance.recordViolation("Resource " + resourceType + " exceeded limit: " + amount + " > " + max);
            log.warn("Limit enforced for plugin {}: {} exceeded ({} > {})",
                pluginId, resourceType, amount, max);
            return false;
        }
        return true;
    }

    /**
     * Gets violations recorded for a plugin.
     *
     * @param pluginId The plugin ID
     * @return List of violation messages
     */
    public List<String> getViolations(String pluginId) {
        SandboxInstance instance = sandboxes.get(pluginId);
        return instance == null ? List.of() : List.copyOf(instance.violations());
    }

    /**
     * Resets violations for a plugin.
     *
     * @param pluginId The plugin ID
     */
    public void resetViolations(String pluginId) {
        SandboxInstance instance = sandboxes.get(pluginId);
        if (instance != null) {
            instance.resetViolations();
            log.info("Violations reset for plugin: {}", pluginId);
        }
    }

    private static class SandboxInstance {
        private final String pluginId;
        private final Map<String, Object> limits;
        private final List<String> violations = new CopyOnWriteArrayList<>();

        SandboxInstance(String pluginId, Map<String, Object> limits) {
            this.pluginId = pluginId;
            this.limits = limits == null ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(limits);
        }

        // Returns -1 when no numeric limit is set for the key
        long getLimit(String key) {
            Object val = limits.get(key);
            if (val instanceof Number n) return n.longValue();
            return -1;
        }

        void recordViolation(String violation) { violations.add(violation); }
        void resetViolations() { violations.clear(); }
        List<String> violations() { return violations; }
        Map<String, Object> asMap() {
            Map<String, Object> result = new ConcurrentHashMap<>(limits);
            result.put("pluginId", pluginId);
            result.put("violationCount", violations.size());
            return Map.copyOf(result);
        }
    }
}
