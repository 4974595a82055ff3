/*
 * Keeps per-user channel on/off flags in memory and falls back to a fixed default table for any
 * user or channel without an entry. A user's own map is created only on the first write or reset,
 * seeded from the defaults, so reads before that see the defaults and a later write changes only
 * one channel.
 */
package com.mivetix.core.notificationservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferenceProfileStore {

    private static final Logger log = LoggerFactory.getLogger(PreferenceProfileStore.class);

    private static final Map<String, Boolean> DEFAULT_PREFERENCES = Map.of(
            "email", true,
            "push", true,
            "sms", false,
            "in_app", true
    );

    private final Map<String, Map<String, Boolean>> preferences = new ConcurrentHashMap<>();

    public void setChannelEnabled(String userId, String channel, boolean enabled) {
        if (userId == null || channel == null) {
            log.warn("Cannot set preference with null arguments");
            return;
        }

        // Seeding from the defaults keeps the other channels as they were: turning sms on for a
        // new user leaves email, push, sms and in_app all true.
        preferences.computeIfAbsent(userId, k -> new ConcurrentHashMap<>(DEFAULT_PREFERENCES))
                .put(channel, enabled);

        log.info("Set channel {} to {} for user {}", channel, enabled, userId);
    }

    public boolean isChannelEnabled(String userId, String channel) {
        if (userId == null || channel == null) {
            return false;
        }

        Map<String, Boolean> userPrefs = preferences.get(userId);
        if (userPrefs == null) {
            return DEFAULT_PREFERENCES.getOrDefault(channel, false);
        }

        // A channel found neither in the user's map nor in the defaults counts as disabled.
        return userPrefs.getOrDefault(channel, DEFAULT_PREFERENCES.getOrDefault(channel, false));
    }

    public Map<String, Boolean> getAllPreferences(String userId) {
        if (userId == null) {
            return Map.of();
        }

        Map<String, Boolean> userPrefs = preferences.get(userId);
        if (userPrefs == null) {
            return Map.copyOf(DEFAULT_PREFERENCES);
        }

        return Map.copyOf(userPrefs);
    }

    public void resetToDefaults(String userId) {
        if (userId == null) {
            return;
        }

        preferences.put(userId, new ConcurrentHashMap<>(DEFAULT_PREFERENCES));
        log.info("Reset preferences to defaults for user {}", userId);
    }
}
