/*
 * Holds one workspace profile, made of its id, name and base directory, a concurrent string
 * property map, and a last-active time in epoch milliseconds. WorkspaceManager refreshes that time
 * through touch on activation.
 */
package com.mivetix.core.workspace;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkspaceProfile {
    private final String id;
    private final String name;
    private final Path basePath;
    /**
     * ConcurrentHashMap rejects null keys and values, so setProperty with a null key or value
     * throws NullPointerException, as does getProperty with a null key.
     */
    private final Map<String, String> properties = new ConcurrentHashMap<>();
    private long lastActive;

    public WorkspaceProfile(String id, String name, Path basePath) {
        this.id = id;
        this.name = name;
        this.basePath = basePath;
        this.lastActive = System.currentTimeMillis();
    }

    public String id() { return id; }
    public String name() { return name; }
    public Path basePath() { return basePath; }
    public long lastActive() { return lastActive; }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public String getProperty(String key, String fallback) {
        return properties.getOrDefault(key, fallback);
    }

    public Map<String, String> properties() {
        // Returns an unmodifiable snapshot; later setProperty calls don't show in it.
        return Map.copyOf(properties);
    }

    public void touch() {
        lastActive = System.currentTimeMillis();
    }
}
