/*
 * Keeps two in-memory maps: credentials, held Base64-encoded and decoded again on retrieval, and
 * service tokens, held exactly as given. Their contents last only as long as this instance; clear
 * empties both maps, while remove and removeToken each touch one.
 */
package com.mivetix.core.security;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CredentialStore {

    private static final Logger log = LoggerFactory.getLogger(CredentialStore.class);

    private final Map<String, String> credentials = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public void store(String key, String value) {
        // getBytes here and new String in retrieve both use the platform default charset, so the
        // round trip relies on the same charset at both ends; a null value throws
        // NullPointerException.
        String encoded = Base64.getEncoder().encodeToString(value.getBytes());
        credentials.put(key, encoded);
    }

    public String retrieve(String key) {
        String encoded = credentials.get(key);
        // A missing key returns null rather than throwing.
        if (encoded == null) return null;
        return new String(Base64.getDecoder().decode(encoded));
    }

    public void storeToken(String service, String token) {
        tokens.put(service, token);
    }

    public String getToken(String service) {
        return tokens.get(service);
    }

    public void remove(String key) {
        credentials.remove(key);
    }

    public void removeToken(String service) {
        tokens.remove(service);
    }

    public void clear() {
        credentials.clear();
        tokens.clear();
    }

    public boolean hasCredential(String key) {
        return credentials.containsKey(key);
    }

    public boolean hasToken(String service) {
        return tokens.containsKey(service);
    }
}
