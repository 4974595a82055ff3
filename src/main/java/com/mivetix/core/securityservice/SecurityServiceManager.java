/*
 * Acts as the entry point that forwards each security operation to its component and records
 * outcomes in SecurityDiagnostics. authenticate and authorize delegate first and then record the
 * result. reportThreat records the threat and then has ThreatDetector analyze it.
 * getSecurityStatus combines uptime, active threats from ThreatDetector and the revoked-token
 * count from IdentityManager. Secret, encryption and decryption calls pass through without being
 * counted.
 */
package com.mivetix.core.securityservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Security Service Manager coordinating identity, access control, crypto, secrets, and threats.
 */
public class SecurityServiceManager {
    private static final Logger log = LoggerFactory.getLogger(SecurityServiceManager.class);

    private final IdentityManager identityManager;
    private final AccessController accessController;
    private final CryptoEngine cryptoEngine;
    private final SecretStore secretStore;
    private final ThreatDetector threatDetector;
    private final SecurityDiagnostics diagnostics;
    private final ConcurrentHashMap<String, Long> startTime = new ConcurrentHashMap<>();
    /**
     * The uptime clock starts when the manager is constructed, not when a component starts.
     */
    private final long uptimeStart = System.currentTimeMillis();

    /**
     * Components are stored as given, with no null checks, so every one must be supplied before
     * any method that uses it is called.
     */
    public SecurityServiceManager(IdentityManager identityManager, AccessController accessController,
                                    CryptoEngine cryptoEngine, SecretStore secretStore,
                                    ThreatDetector threatDetector, SecurityDiagnostics diagnostics) {
        this.identityManager = identityManager;
        this.accessController = accessController;
        this.cryptoEngine = cryptoEngine;
        this.secretStore = secretStore;
        this.threatDetector = threatDetector;
        this.diagnostics = diagnostics;
    }

    /** Authenticate a request via token. */
    public AuthVerdict authenticate(String token) {
        AuthVerdict verdict = identityManager.validateToken(token);
        // Every validation is counted, including unknown, revoked and expired tokens, which count
        // as failures.
        diagnostics.recordAuthAttempt(verdict.authenticated());
        return verdict;
    }

    /** Authorize an action for a user on a resource. */
    public boolean authorize(String userId, String action, String resource) {
        boolean allowed = accessController.checkPermission(userId, action, resource);
        // Each decision is counted as granted or denied, using the same boolean that is returned.
        diagnostics.recordAccessCheck(allowed);
        return allowed;
    }

    /** Encrypt data. */
    public EncryptionResult encrypt(byte[] data, String keyId) {
        diagnostics.recordEncryption();
        return cryptoEngine.encrypt(data, keyId);
    }

    /** Decrypt data. */
    public byte[] decrypt(byte[] ciphertext, byte[] iv, String keyId) {
        return cryptoEngine.decrypt(ciphertext, iv, keyId);
    }

    /** Store a secret. */
    public boolean storeSecret(String name, String value) {
        return secretStore.store(name, value);
    }

    /** Retrieve a secret. */
    public String getSecret(String name) {
        return secretStore.retrieve(name);
    }

    /** Report a security threat. */
    public ThreatReport reportThreat(String type, String details) {
        // The threat counter is incremented before analysis and is never decremented, so it still
        // counts threats that are later resolved.
        diagnostics.recordThreatDetected();
        return threatDetector.analyze(type, details);
    }

    /** Get the overall security status. */
    public SecurityStatus getSecurityStatus() {
        // This is milliseconds elapsed since construction.
        long uptime = System.currentTimeMillis() - uptimeStart;
        List<ThreatReport> active = threatDetector.getActiveThreats();
        long revokedCount = identityManager.revokedCount();
        // Status is healthy only when no threat is active. For example, two unresolved reports
        // give healthy false and activeThreats 2. The revoked count is narrowed to int, and the
        // warnings list is always empty.
        return new SecurityStatus(active.isEmpty(), active.size(), (int) revokedCount, uptime, List.of());
    }
}
