/*
 * Tests the security service manager together with the identity, access, encryption, secret and
 * threat services it coordinates. Tokens are issued by the IdentityManager and checked through the
 * manager's authenticate, which reports revocation and unknown tokens as messages. Authorization
 * depends on roles granted in the AccessController, and denials are counted in
 * SecurityDiagnostics. Encryption uses AES-GCM keyed by id, secrets can be rotated, and threats
 * rated by rules keep the overall status unhealthy until they are resolved. Counters are read
 * before acting, because the services keep state between tests.
 */
package com.mivetix.core.securityservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SecurityServiceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void issuedTokensAuthenticateUntilRevoked() {
        SecurityServiceManager security = get(SecurityServiceManager.class);
        IdentityManager identity = get(IdentityManager.class);
        // A service token authenticates as the service name and expires 3,600,000 ms (one hour)
        // after it was issued. For example, a token issued at time T has expiresAt equal to T +
        // 3,600,000.
        String token = identity.issueServiceToken("ss-billing");
        AuthVerdict ok = security.authenticate(token);
        assertTrue(ok.authenticated());
        assertEquals("ss-billing", ok.userId());
        assertEquals(identity.getTokenInfo(token).issuedAt() + 3_600_000, ok.expiresAt());
        assertEquals("Authenticated", ok.message());
        int revoked = security.getSecurityStatus().revokedTokens();
        // Revoking makes later authentication report "Token revoked" and adds one to the revoked
        // count. An unknown token reports "Token not found", and revoking it returns false.
        assertTrue(identity.revokeToken(token));
        assertEquals("Token revoked", security.authenticate(token).message());
        assertEquals(revoked + 1, security.getSecurityStatus().revokedTokens());
        assertEquals("Token not found", security.authenticate("ss-no-token").message());
        assertFalse(identity.revokeToken("ss-no-token"));
    }

    @Test
    void onlyOperatorsAndAdminsAreAuthorized() {
        SecurityServiceManager security = get(SecurityServiceManager.class);
        AccessController access = get(AccessController.class);
        long denied = get(SecurityDiagnostics.class).accessDenied();
        access.grantRole("ss-op", "operator");
        access.grantRole("ss-view", "viewer");
        // Only the operator is allowed to restart the server. The viewer and the user with no role
        // are both denied, and each denial raises the counter, giving two in total.
        assertTrue(security.authorize("ss-op", "restart", "server"));
        assertFalse(security.authorize("ss-view", "restart", "server"));
        assertFalse(security.authorize("ss-nobody", "restart", "server"));
        assertEquals(denied + 2, get(SecurityDiagnostics.class).generateReport().accessDenied());
    }

    @Test
    void encryptedDataDecryptsOnlyWithItsKey() {
        SecurityServiceManager security = get(SecurityServiceManager.class);
        byte[] plain = "top secret".getBytes(StandardCharsets.UTF_8);
        // Encrypting the same plaintext twice under one key gives different ciphertexts because
        // each call gets its own 12-byte IV, and both still decrypt.
        EncryptionResult first = security.encrypt(plain, "ss-key-a");
        EncryptionResult second = security.encrypt(plain, "ss-key-a");
        assertEquals("AES/GCM/NoPadding", first.algorithm());
        assertEquals("ss-key-a", first.keyId());
        assertEquals(12, first.iv().length);
        assertFalse(java.util.Arrays.equals(first.ciphertext(), second.ciphertext()));
        assertArrayEquals(plain, security.decrypt(first.ciphertext(), first.iv(), "ss-key-a"));
        assertArrayEquals(plain, security.decrypt(second.ciphertext(), second.iv(), "ss-key-a"));
        // Encrypting with "ss-key-b" first makes that key exist. Decrypting under it then fails
        // with null because the key is wrong, while the unknown key fails with null for lack of a
        // key.
        security.encrypt(plain, "ss-key-b");
        assertNull(security.decrypt(first.ciphertext(), first.iv(), "ss-key-b"));
        assertNull(security.decrypt(first.ciphertext(), first.iv(), "ss-key-unknown"));
        // Flipping one bit of the ciphertext makes GCM authentication fail, so decrypt returns
        // null.
        byte[] tampered = first.ciphertext().clone();
        tampered[0] ^= 1;
        assertNull(security.decrypt(tampered, first.iv(), "ss-key-a"));
    }

    @Test
    void secretsAreStoredRotatedAndDeleted() {
        SecurityServiceManager security = get(SecurityServiceManager.class);
        SecretStore store = get(SecretStore.class);
        assertTrue(security.storeSecret("ss-db", "hunter2"));
        assertTrue(security.storeSecret("ss-api", "k3y"));
        assertEquals("hunter2", security.getSecret("ss-db"));
        assertTrue(store.listSecrets().containsAll(List.of("ss-db", "ss-api")));
        // Rotating replaces the stored value with a new one that starts with "rotated-". Rotating
        // a name that does not exist returns false.
        assertTrue(store.rotateSecret("ss-db"));
        assertNotEquals("hunter2", security.getSecret("ss-db"));
        assertTrue(security.getSecret("ss-db").startsWith("rotated-"));
        assertFalse(store.rotateSecret("ss-none"));
        // A null name or a null value is refused. A deleted secret reads back as null.
        assertFalse(security.storeSecret(null, "v"));
        assertFalse(security.storeSecret("ss-x", null));
        assertTrue(store.delete("ss-api"));
        assertNull(security.getSecret("ss-api"));
    }

    @Test
    void threatsAreRatedByRulesAndResolved() {
        SecurityServiceManager security = get(SecurityServiceManager.class);
        ThreatDetector detector = get(ThreatDetector.class);
        SecurityStatus before = security.getSecurityStatus();
        // The description "sql injection" is rated critical, and a new report is active. A rule
        // added with a pattern rates any description containing that pattern at the rule's
        // severity. A description that matches no rule is rated low.
        ThreatReport attack = security.reportThreat("attack", "sql injection");
        assertEquals("critical", attack.severity());
        assertEquals("active", attack.status());
        detector.addRule("ss-brute", "ss-bruteforce", "high");
        ThreatReport brute = security.reportThreat("login", "ss-bruteforce from 127.0.0.1");
        assertEquals("high", brute.severity());
        assertEquals("low", security.reportThreat("ss-odd", "nothing known").severity());
        SecurityStatus during = security.getSecurityStatus();
        // Any active threat makes the status unhealthy. The three reports above raise the active
        // count by three, and resolving one lowers it by one.
        assertFalse(during.healthy());
        assertEquals(before.activeThreats() + 3, during.activeThreats());
        assertTrue(detector.resolveThreat(attack.threatId()));
        assertFalse(detector.resolveThreat("ss-no-threat"));
        assertEquals(before.activeThreats() + 2, security.getSecurityStatus().activeThreats());
        // Resolved threats stay in the history with status "resolved".
        assertTrue(detector.getThreatHistory(100).stream()
                .anyMatch(t -> t.threatId().equals(attack.threatId()) && t.status().equals("resolved")));
        // Resolving every remaining active threat, including any left by other tests, makes the
        // status healthy again.
        detector.getActiveThreats().forEach(t -> detector.resolveThreat(t.threatId()));
        assertTrue(security.getSecurityStatus().healthy());
    }
}
