/*
 * Keeps string secrets in an in-memory concurrent map keyed by name; nothing is persisted. A null
 * key or value is rejected by returning false or null instead of throwing.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityBridge {
    private static final Logger log = LoggerFactory.getLogger(SecurityBridge.class);
    private final ConcurrentHashMap<String, String> secrets = new ConcurrentHashMap<>();

    public boolean storeSecret(String key, String value) {
        if (key == null || value == null) return false;
        // Storing under an existing key replaces the old value and still returns true.
        secrets.put(key, value);
        log.debug("Secret stored: {}", key);
        return true;
    }

    public String getSecret(String key) {
        if (key == null) return null;
        return secrets.get(key);
    }

    public boolean deleteSecret(String key) {
        if (key == null) return false;
        return secrets.remove(key) != null;
    }

    public boolean hasSecret(String key) {
        if (key == null) return false;
        return secrets.containsKey(key);
    }

    public List<String> allSecrets() {
        return List.copyOf(secrets.keySet());
    }
}
