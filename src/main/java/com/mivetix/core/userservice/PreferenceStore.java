/*
 * Keeps string preferences for each user in a two-level concurrent map and creates a user's inner
 * map on the first write. Every method ignores a null user id or key, and reads for an unknown
 * user return null, false or an empty map.
 */
package com.mivetix.core.userservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PreferenceStore {

    private static final Logger log = LoggerFactory.getLogger(PreferenceStore.class);
    private final ConcurrentMap<String, ConcurrentMap<String, String>> preferences = new ConcurrentHashMap<>();

    public void setPreference(String userId, String key, String value) {
        if (userId == null || key == null) return;
        // computeIfAbsent creates the inner map atomically, so two first writes for the same user
        // share one map. The value must not be null, because ConcurrentHashMap rejects null values
        // with a NullPointerException.
        preferences.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(key, value);
        log.info("Preference set for {}: {}={}", userId, key, value);
    }

    public String getPreference(String userId, String key) {
        if (userId == null || key == null) return null;
        Map<String, String> userPrefs = preferences.get(userId);
        return userPrefs != null ? userPrefs.get(key) : null;
    }

    public Map<String, String> getAllPreferences(String userId) {
        if (userId == null) return Collections.emptyMap();
        Map<String, String> userPrefs = preferences.get(userId);
        // Returns a read-only view over the live inner map, so later changes for this user show
        // through it. After clearPreferences, the view still holds the removed map and no longer
        // changes.
        return userPrefs != null ? Collections.unmodifiableMap(userPrefs) : Collections.emptyMap();
    }

    public void removePreference(String userId, String key) {
        if (userId == null || key == null) return;
        Map<String, String> userPrefs = preferences.get(userId);
        if (userPrefs != null) {
            userPrefs.remove(key);
            log.info("Preference removed for {}: {}", userId, key);
        }
    }

    /**
     * Drops the whole inner map at once; a later setPreference starts a fresh map.
     */
    public void clearPreferences(String userId) {
        if (userId == null) return;
        preferences.remove(userId);
        log.info("Preferences cleared for {}", userId);
    }

    public boolean hasPreference(String userId, String key) {
        if (userId == null || key == null) return false;
        Map<String, String> userPrefs = preferences.get(userId);
        return userPrefs != null && userPrefs.containsKey(key);
    }
}
