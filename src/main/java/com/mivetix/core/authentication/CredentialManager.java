/*
 * Holds one stored credential string per id in a concurrent map and supports storing, exact-match
 * validation, removal, an existence check and id migration. Methods that take an id reject null up
 * front: the mutators log a warning and change nothing, and the boolean methods return false.
 */
package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages credential storage and lifecycle.
 * Stores hashed credentials mapped by identifier.
 */
public class CredentialManager {

    private static final Logger log = LoggerFactory.getLogger(CredentialManager.class);

    private final ConcurrentHashMap<String, String> credentials = new ConcurrentHashMap<>();

    public void storeCredential(String id, String hashedCredential) {
        if (id == null || hashedCredential == null) {
            log.warn("Cannot store credential with null id or hash");
            return;
        }
        // Storing under an existing id overwrites the previous value.
        credentials.put(id, hashedCredential);
        log.debug("Stored credential for id: {}", id);
    }

    public boolean validateCredential(String id, String credential) {
        if (id == null || credential == null) {
            log.warn("Cannot validate credential with null id or credential");
            return false;
        }
        String stored = credentials.get(id);
        if (stored == null) {
            log.debug("No credential found for id: {}", id);
            return false;
        }
        // Plain String equality with the stored value, so the caller must pass the value in the
        // same form it was stored, such as the same hash.
        return stored.equals(credential);
    }

    public void removeCredential(String id) {
        if (id == null) {
            log.warn("Cannot remove credential with null id");
            return;
        }
        credentials.remove(id);
        log.debug("Removed credential for id: {}", id);
    }

    public boolean hasCredential(String id) {
        if (id == null) return false;
        return credentials.containsKey(id);
    }

    public void migrateCredentials(String oldId, String newId) {
        if (oldId == null || newId == null) {
            log.warn("Cannot migrate credential with null id");
            return;
        }
        String stored = credentials.get(oldId);
        if (stored != null) {
            // Copies before removing, so the value is never missing from both ids at once; if
            // newId already exists, its value is overwritten.
            credentials.put(newId, stored);
            credentials.remove(oldId);
            log.debug("Migrated credential from {} to {}", oldId, newId);
        } else {
            log.warn("No credential found for oldId: {}", oldId);
        }
    }

    public int credentialCount() {
        return credentials.size();
    }
}
