package com.mivetix.core.securityservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory secret storage with rotation support.
 */
public class SecretStore {
    private static final Logger log = LoggerFactory.getLogger(SecretStore.class);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ConcurrentHashMap<String, String> secrets = new ConcurrentHashMap<>();

    /** Store a secret as-is. */
    public boolean store(String name, String value) {
        if (name == null || value == null) return false;
        secrets.put(name, value);
        log.info("Stored secret {}", name);
        return true;
    }

    /** Retrieve a secret by name. */
    public String retrieve(String name) { return secrets.get(name); }

    /** Delete a secret. */
    public boolean delete(String name) {
        String removed = secrets.remove(name);
        if (removed != null) log.info("Deleted secret {}", name);
        return removed != null;
    }

    /** List all secret names. */
    public List<String> listSecrets() { return List.copyOf(secrets.keySet()); }

    /** Rotate a secret by name. */
    public boolean rotateSecret(String name) {
        String oldVal = secrets.get(name);
        if (oldVal == null) return false;
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String newVal = "rotated-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        secrets.put(name, newVal);
        log.info("Rotated secret {}", name);
        return true;
    }

    /** Get the number of stored secrets. */
    public int secretCount() { return secrets.size(); }
}
