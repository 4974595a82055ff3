/*
 * Stores string preferences per hero as a map of maps, creating a hero's inner map on the first
 * set. Missing heroes read as null, an empty map or false rather than failing.
 */
package com.mivetix.core.accounts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferenceManager {

    private final Map<String, Map<String, String>> preferences = new ConcurrentHashMap<>();

    public void setPreference(String heroId, String key, String value) {
        // Both maps are ConcurrentHashMap, which rejects null keys and values. A null heroId, key
        // or value therefore throws NullPointerException.
        preferences.computeIfAbsent(heroId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public String getPreference(String heroId, String key) {
        Map<String, String> userPrefs = preferences.get(heroId);
        return userPrefs == null ? null : userPrefs.get(key);
    }

    public Map<String, String> getAllPreferences(String heroId) {
        Map<String, String> userPrefs = preferences.get(heroId);
        return userPrefs == null ? Map.of() : Map.copyOf(userPrefs);
    }

    public void removePreference(String heroId, String key) {
        Map<String, String> userPrefs = preferences.get(heroId);
        if (userPrefs != null) {
            userPrefs.remove(key);
        }
    }

    /**
     * Drops the hero's whole inner map; a later set starts a fresh one.
     */
    public void clearPreferences(String heroId) {
        preferences.remove(heroId);
    }

    public boolean hasPreference(String heroId, String key) {
        Map<String, String> userPrefs = preferences.get(heroId);
        return userPrefs != null && userPrefs.containsKey(key);
    }
}
