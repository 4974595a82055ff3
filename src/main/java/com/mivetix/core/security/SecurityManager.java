/*
 * Holds one credential store and a set of trusted source names, and gates actions by origin while
 * sandbox mode is on, which it is by default.
 */
package com.mivetix.core.security;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityManager {

    private static final Logger log = LoggerFactory.getLogger(SecurityManager.class);

    private final CredentialStore credentialStore = new CredentialStore();
    private final Set<String> trustedSources = ConcurrentHashMap.newKeySet();
    private volatile boolean sandboxMode = true;

    /**
     * Returns the same store instance on every call, so all callers share its contents.
     */
    public CredentialStore credentials() {
        return credentialStore;
    }

    public void addTrustedSource(String source) {
        trustedSources.add(source);
    }

    public void removeTrustedSource(String source) {
        trustedSources.remove(source);
    }

    public boolean isTrusted(String source) {
        // Ignores sandbox mode; validateOrigin is the check that honours it.
        return trustedSources.contains(source);
    }

    public void setSandboxMode(boolean enabled) {
        this.sandboxMode = enabled;
    }

    public boolean isSandboxMode() {
        return sandboxMode;
    }

    public boolean validateOrigin(String source, String action) {
        // With sandbox mode off every source passes and nothing is logged; otherwise trust is an
        // exact string match against the set.
        if (!sandboxMode) return true;
        boolean trusted = trustedSources.contains(source);
        if (!trusted) {
            log.warn("Untrusted source '{}' attempted action: {}", source, action);
        }
        return trusted;
    }
}
