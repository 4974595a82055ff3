/*
 * Keeps one counter per user and data type under a combined "userId:dataType" key; an absent
 * counter reads as 0, and the first increment yields 1.
 */
package com.mivetix.core.cloudsync;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VersionManager {
    private final ConcurrentMap<String, AtomicInteger> versions = new ConcurrentHashMap<>();

    public int getVersion(String userId, String dataType) {
        String key = key(userId, dataType);
        AtomicInteger v = versions.get(key);
        return v == null ? 0 : v.get();
    }

    public int incrementVersion(String userId, String dataType) {
        String key = key(userId, dataType);
        return versions.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    /**
     * Integer.compare gives a negative, zero or positive result; users at versions 3 and 5 give a
     * negative value.
     */
    public int compareVersions(String userId1, String userId2, String dataType) {
        int v1 = getVersion(userId1, dataType);
        int v2 = getVersion(userId2, dataType);
        return Integer.compare(v1, v2);
    }

    public void resetVersion(String userId, String dataType) {
        String key = key(userId, dataType);
        // Removing the counter makes the version read 0 again, and the next increment returns 1.
        versions.remove(key);
    }

    private String key(String userId, String dataType) {
        return userId + ":" + dataType;
    }
}
