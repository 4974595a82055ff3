package com.mivetix.core.versionmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Cached version metadata by key. */
public final class MetadataCache {
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    /** The cached value, or null when the key is absent. */
    public String get(String key) {
        return entries.get(key);
    }
}
