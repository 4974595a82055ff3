package com.mivetix.core.email;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages email preferences and subscriptions.
 */
public class PreferenceService {

    private final ConcurrentHashMap<String, Map<String, Boolean>> preferences = new ConcurrentHashMap<>();
    private final AtomicLong subscriberCount = new AtomicLong(0);

    /**
     * Set preference for an email type.
     */
    public void setPreference(String email, String type, boolean subscribed) {
        preferences.computeIfAbsent(email, k -> new ConcurrentHashMap<>())
            .put(type, subscribed);
    }

    /**
     * Check subscription status.
     */
    public boolean isSubscribed(String email, String type) {
        Map<String, Boolean> userPrefs = preferences.get(email);
        return userPrefs == null || userPrefs.getOrDefault(type, true);
    }

    /**
     * Get all preferences for a user.
     */
    public Map<String, Boolean> getAllPreferences(String email) {
        return preferences.getOrDefault(email, new ConcurrentHashMap<>());
    }

    /**
     * Unsubscribe from all email types already set for the user.
     */
    public void unsubscribeAll(String email) {
        Map<String, Boolean> userPrefs = preferences.get(email);
        if (userPrefs != null) {
            userPrefs.replaceAll((k, v) -> false);
        }
    }

    /**
     * Get total subscriber count.
     */
    public long getSubscriberCount() {
        return subscriberCount.get();
    }
}
