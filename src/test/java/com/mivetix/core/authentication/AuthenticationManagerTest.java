/*
 * Drives the authentication manager end to end through its sub-managers. Providers are registered
 * first, because login succeeds only for an available provider. A successful login hands back a
 * session id that refresh, MFA and logout then act on, while diagnostics and metrics count each
 * step. The security policy is tested by filling one provider's attempt window, after which logins
 * are refused and that provider is locked out. The manager is shared, so counters are read first
 * and compared as deltas, and each test uses provider names of its own.
 */
package com.mivetix.core.authentication;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AuthenticationManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AuthenticationManager auth() {
        return Hero.services().resolve(AuthenticationManager.class);
    }

    @Test
    void registersListsAndRemovesProviders() {
        IdentityProviderManager providers = auth().getIdentityProviderManager();
        providers.registerProvider("authT-p1", "https://p1.example");
        providers.registerProvider("authT-p2", "https://p2.example");
        providers.registerProvider(null, "https://x.example");
        // A registration with a null URL is dropped, so getProvider finds nothing for it, while a
        // normal registration appears in the list with true as its third field.
        providers.registerProvider("authT-p3", null);
        assertTrue(providers.listProviders().contains(
                new IdentityProviderManager.ProviderConfig("authT-p1", "https://p1.example", true)));
        assertNotNull(providers.getProvider("authT-p2"));
        assertNull(providers.getProvider("authT-p3"));
        providers.removeProvider("authT-p1");
        assertNull(providers.getProvider("authT-p1"));
    }

    @Test
    void loginRunsTheSessionLifeCycleAndIsCounted() {
        AuthenticationManager auth = auth();
        auth.getIdentityProviderManager().registerProvider("authT-life", "https://life.example");
        var before = auth.getDiagnostics().generateReport();
        // The metrics are shared, so the refresh count is read before; refreshing this session
        // must add exactly one, and this provider's usage is one after its single login.
        long refreshes = auth.getMetrics().snapshot().totalTokenRefreshes();

        AuthenticationManager.AuthResult result = auth.login("authT-life", "secret");
        assertTrue(result.success());
        assertEquals("Login successful", result.message());
        String id = result.sessionId();
        assertTrue(auth.isAuthenticated(id));
        assertTrue(auth.refreshSession(id));
        assertEquals(refreshes + 1, auth.getMetrics().snapshot().totalTokenRefreshes());
        assertEquals(1L, auth.getMetrics().snapshot().providerUsage().get("authT-life"));

        var after = auth.getDiagnostics().generateReport();
        assertEquals(before.totalLoginAttempts() + 1, after.totalLoginAttempts());
        assertEquals(before.successfulLogins() + 1, after.successfulLogins());
        assertEquals(before.failedLogins(), after.failedLogins());

        assertTrue(auth.logout(id));
        assertFalse(auth.isAuthenticated(id));
        // Once logged out the id is dead: a second logout and a refresh both return false, and a
        // null or unknown id is never authenticated.
        assertFalse(auth.logout(id));
        assertFalse(auth.refreshSession(id));
        assertFalse(auth.isAuthenticated(null));
        assertFalse(auth.isAuthenticated("authT-unknown"));
        assertFalse(auth.logout(null));
    }

    @Test
    void loginRefusesBadInputThenRateLimitsAndLocksTheProvider() {
        AuthenticationManager auth = auth();
        auth.getIdentityProviderManager().registerProvider("authT-rl", "https://rl.example");
        long failed = auth.getDiagnostics().generateReport().failedLogins();
        // The three rejections here are a missing provider, an unknown provider and the invalid
        // credential "ab"; diagnostics counts each as a failed login, but none of them adds to
        // provider usage.
        assertEquals("Provider and credential are required", auth.login(null, "secret").message());
        assertEquals("Provider not available", auth.login("authT-none", "secret").message());
        assertEquals("Invalid credential", auth.login("authT-rl", "ab").message());
        assertEquals(failed + 3, auth.getDiagnostics().generateReport().failedLogins());
        assertEquals(0L, auth.getMetrics().snapshot().providerUsage().getOrDefault("authT-rl", 0L));

        // the failed try above counts as one attempt, so nine more logins fill the window
        for (int i = 0; i < SecurityPolicyManager.MAX_ATTEMPTS - 1; i++) {
            var ok = auth.login("authT-rl", "secret" + i);
            assertTrue(ok.success());
            auth.logout(ok.sessionId());
        }
        // The attempt after the window is full is refused with the rate-limit message, and the
        // next one already reports a lockout, which applies to this provider only.
        var limited = auth.login("authT-rl", "secret");
        assertFalse(limited.success());
        assertEquals("Rate limit exceeded", limited.message());
        assertEquals("Account is locked out", auth.login("authT-rl", "secret").message());
        assertTrue(auth.getSecurityPolicyManager().isLockedOut("authT-rl"));
        assertFalse(auth.getSecurityPolicyManager().isLockedOut("authT-other"));
    }

    @Test
    void mfaNeedsAnActiveSessionAndTheRightCode() {
        AuthenticationManager auth = auth();
        auth.getIdentityProviderManager().registerProvider("authT-mfa", "https://mfa.example");
        String id = auth.login("authT-mfa", "secret").sessionId();
        var before = auth.getDiagnostics().generateReport();
        // MFA works only on a live session; "123456" verifies and another code fails, and
        // diagnostics counts the request, the success and the failure once each.
        assertTrue(auth.requestMfa(id));
        assertTrue(auth.verifyMfa(id, "123456"));
        assertFalse(auth.verifyMfa(id, "654321"));
        var after = auth.getDiagnostics().generateReport();
        assertEquals(before.mfaRequests() + 1, after.mfaRequests());
        assertEquals(before.mfaSuccesses() + 1, after.mfaSuccesses());
        assertEquals(before.mfaFailures() + 1, after.mfaFailures());

        assertTrue(auth.logout(id));
        // After logout both MFA calls return false, as they do for a null or unknown id.
        assertFalse(auth.requestMfa(id));
        assertFalse(auth.verifyMfa(id, "123456"));
        assertFalse(auth.requestMfa(null));
        assertFalse(auth.verifyMfa("authT-unknown", "123456"));
    }

    @Test
    void storesValidatesMigratesAndRemovesCredentials() {
        CredentialManager credentials = auth().getCredentialManager();
        credentials.storeCredential("authT-u", "h1");
        credentials.storeCredential(null, "h2");
        // Validation matches the exact stored value, and the store made with a null user leaves
        // nothing that validates.
        assertTrue(credentials.validateCredential("authT-u", "h1"));
        assertFalse(credentials.validateCredential("authT-u", "h2"));
        assertFalse(credentials.validateCredential(null, "h1"));
        // Migration moves the credential: the old user loses it and the new user validates with
        // the same value.
        credentials.migrateCredentials("authT-u", "authT-v");
        assertTrue(credentials.hasCredential("authT-v"));
        assertFalse(credentials.hasCredential("authT-u"));
        assertTrue(credentials.validateCredential("authT-v", "h1"));
        credentials.removeCredential("authT-v");
        assertFalse(credentials.hasCredential("authT-v"));
    }

    @Test
    void loggingOutEndsTheSessionForTheConcurrentCount() {
        AuthenticationManager auth = auth();
        // The maximum is read first because the shared metrics may already hold a higher value
        // from earlier tests.
        int max = auth.getMetrics().snapshot().maxConcurrent();
        // Each pass logs in on a provider that has not been used before, so no provider's attempt
        // window fills, and logs out before the next pass.
        for (int i = 0; i < max + 3; i++) {
            String provider = "authT-conc" + i;
            auth.getIdentityProviderManager().registerProvider(provider, "https://conc.example");
            var result = auth.login(provider, "secret");
            assertTrue(result.success());
            assertTrue(auth.logout(result.sessionId()));
        }
        // one session at a time: the maximum may rise by at most one over what was already open
        assertTrue(auth.getMetrics().snapshot().maxConcurrent() <= max + 1);
    }
}
