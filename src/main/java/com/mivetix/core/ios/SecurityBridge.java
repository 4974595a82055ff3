/*
 * Keeps byte-array values by string key in a concurrent map, in memory, copying on store and on
 * read.
 */
package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Security bridge for iOS platform.
 * Provides in-memory secure storage with no real Keychain calls.
 */
public class SecurityBridge {
    private static final Logger log = LoggerFactory.getLogger(SecurityBridge.class);
    private final ConcurrentHashMap<String, byte[]> secureStore = new ConcurrentHashMap<>();

    public boolean storeSecureValue(String key, byte[] value) {
        if (key == null || value == null) return false;
        // Stores a clone, so later changes to the caller's array do not alter the stored value; an
        // existing key is overwritten and an empty array is accepted.
        secureStore.put(key, value.clone());
        log.debug("Secure value stored: {}", key);
        return true;
    }

    public byte[] getSecureValue(String key) {
        if (key == null) return null;
        byte[] val = secureStore.get(key);
        // Returns a fresh clone each time so callers cannot change the stored bytes.
        return val != null ? val.clone() : null;
    }

    public boolean deleteSecureValue(String key) {
        if (key == null) return false;
        return secureStore.remove(key) != null;
    }

    public boolean contains(String key) {
        if (key == null) return false;
        return secureStore.containsKey(key);
    }

    public List<String> allKeys() {
        return List.copyOf(secureStore.keySet());
    }

    public int secureValueCount() {
        return secureStore.size();
    }
}
