/*
 * Looks up string values in a concurrent map; an absent key gives null, a null key throws.
 */
package com.mivetix.core.versionmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MetadataCache {
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public String get(String key) {
        return entries.get(key);
    }
}
