package com.mivetix.core.windows;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CredentialVaultBridge - Windows Credential Manager integration stub.
 * Provides credential storage with target + username + password model.
 */
public class CredentialVaultBridge {

    private static final Logger log = LoggerFactory.getLogger(CredentialVaultBridge.class);
    private final Map<String, StoredCredential> credentials = new ConcurrentHashMap<>();

    /**
     * Represents a stored credential.
     *
     * @param target   the resource or service this credential is for
     * @param username the account username
     * @param password the account password
     */
    public record StoredCredential(String target, String username, String password) {}

    /**
     * Stores a credential in the vault.
     *
     * @param target   the target resource identifier
     * @param username the username
     * @param password the password
     * @return true if the credential was stored successfully
     */
    public boolean storeCredential(String target, String username, String password) {
        if (target == null || username == null || password == null) {
            log.warn("storeCredential called with null arguments");
            return false;
        }
        credentials.put(target, new StoredCredential(target, username, password));
        log.info("Stored credential for target: {}", target);
        return true;
    }

    /**
     * Retrieves a credential from the vault.
     *
     * @param target the target resource identifier
     * @return the stored credential, or null if not found
     */
    public StoredCredential retrieveCredential(String target) {
        if (target == null) {
            log.warn("retrieveCredential called with null target");
            return null;
        }
        return credentials.get(target);
    }

    /**
     * Deletes a credential from the vault.
     *
     * @param target the target resource identifier
     * @return true if a credential was found and deleted
     */
    public boolean deleteCredential(String target) {
        if (target == null) {
            log.warn("deleteCredential called with null target");
            return false;
        }
        StoredCredential removed = credentials.remove(target);
        if (removed != null) {
            log.info("Deleted credential for target: {}", target);
            return true;
        }
        log.warn("Credential not found for target: {}", target);
        return false;
    }

    /**
     * Lists all target identifiers that have stored credentials.
     *
     * @return list of target strings
     */
    public List<String> listTargets() {
        return new ArrayList<>(credentials.keySet());
    }

    /**
     * Returns the number of stored credentials.
     *
     * @return credential count
     */
    public int credentialCount() {
        return credentials.size();
    }
}
