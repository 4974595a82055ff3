/*
 * Keeps byte-array keys in memory under string aliases, in a concurrent map. Arrays are cloned on
 * the way in and on the way out, so callers never share the stored array, and null inputs are
 * rejected with false or null.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class KeystoreBridge {

    private static final Logger log = LoggerFactory.getLogger(KeystoreBridge.class);
    private final ConcurrentHashMap<String, byte[]> store = new ConcurrentHashMap<>();

    public boolean storeKey(String alias, byte[] key) {
        if (alias == null || key == null) return false;
        // Cloning means later edits to the caller's array do not change the stored key. An
        // existing alias is overwritten.
        store.put(alias, key.clone());
        log.debug("Key stored: {}", alias);
        return true;
    }

    public byte[] getKey(String alias) {
        if (alias == null) return null;
        byte[] val = store.get(alias);
        // Each read returns a fresh copy, so changing the result leaves the stored key untouched.
        return val != null ? val.clone() : null;
    }

    public boolean deleteKey(String alias) {
        if (alias == null) return false;
        // True only if the alias was present before removal.
        return store.remove(alias) != null;
    }

    public boolean containsAlias(String alias) {
        if (alias == null) return false;
        return store.containsKey(alias);
    }

    public List<String> listAliases() {
        // An immutable snapshot; keys added later do not appear in it.
        return List.copyOf(store.keySet());
    }

    public int keyCount() { return store.size(); }
}
