package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * System for managing feature flags with user targeting.
 */
public class FeatureFlagSystem {

    private static final Logger log = LoggerFactory.getLogger(FeatureFlagSystem.class);

    private final Map<String, Boolean> flags = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> userFlags = new ConcurrentHashMap<>();

    /**
     * Checks if a feature flag is enabled.
     * @param flag the feature flag name
     * @return true if enabled
     */
    public boolean isEnabled(String flag) {
        if (flag == null) {
            return false;
        }
        return flags.getOrDefault(flag, false);
    }

    /**
     * Sets the global state of a feature flag.
     * @param flag the feature flag name
     * @param enabled the new state
     */
    public void setFlag(String flag, boolean enabled) {
        if (flag == null) {
            log.warn("setFlag called with null flag");
            return;
        }
        flags.put(flag, enabled);
        log.info("Flag {} set to {}", flag, enabled);
    }

    /**
     * Enables a flag for a specific user.
     * @param flag the feature flag name
     * @param userId the user ID
     */
    public void enableForUser(String flag, String userId) {
        if (flag == null || userId == null) {
            log.warn("enableForUser called with null arguments");
            return;
        }
        userFlags.computeIfAbsent(flag, k -> new ConcurrentHashMap<>()).put(userId, true);
        log.info("Flag {} enabled for user {}", flag, userId);
    }

    /**
     * Checks if a flag is enabled for a specific user.
     * @param flag the feature flag name
     * @param userId the user ID
     * @return true if enabled for the user, considering per-user flags first, then global
     */
    public boolean isEnabledForUser(String flag, String userId) {
        if (flag == null || userId == null) {
            return false;
        }
        Map<String, Boolean> users = userFlags.get(flag);
        if (users != null && users.containsKey(userId)) {
            return users.get(userId);
        }
        return flags.getOrDefault(flag, false);
    }

    /**
     * Returns all global flags and their states.
     * @return a copy of the flags map
     */
    public Map<String, Boolean> getAllFlags() {
        return new ConcurrentHashMap<>(flags);
    }

    /**
     * Resets all flags and user flags.
     */
    public void reset() {
        flags.clear();
        userFlags.clear();
        log.info("All flags reset");
    }

    /**
     * Returns the number of global flags.
     * @return the flag count
     */
    public int flagCount() {
        return flags.size();
    }
}
