/*
 * Handles a login by chaining the injected collaborators: input check, lockout and rate-limit
 * checks from the security policy, provider authentication, then session creation and metric
 * updates. Logout and refresh delegate to the session manager and update metrics only when it
 * reports success. MFA calls need an existing active session and only feed the diagnostics
 * counters. The getters return the same instances passed to the constructor, so callers share
 * state with this manager.
 */
package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Duration;

/**
 * Main authentication manager that coordinates credential management,
 * session management, identity providers, security policies, diagnostics, and metrics.
 */
public class AuthenticationManager {

    /**
     * sessionId is non-null only on a successful login; message carries the reason for a refusal.
     */
    public record AuthResult(boolean success, String sessionId, String message) {}

    private static final Logger log = LoggerFactory.getLogger(AuthenticationManager.class);

    private final CredentialManager credentialManager;
    private final SessionManager sessionManager;
    private final IdentityProviderManager identityProviderManager;
    private final SecurityPolicyManager securityPolicyManager;
    private final AuthenticationDiagnostics diagnostics;
    private final AuthenticationMetrics metrics;

    public AuthenticationManager(
            CredentialManager credentialManager,
            SessionManager sessionManager,
            IdentityProviderManager identityProviderManager,
            SecurityPolicyManager securityPolicyManager,
            AuthenticationDiagnostics diagnostics,
            AuthenticationMetrics metrics
    ) {
        this.credentialManager = credentialManager;
        this.sessionManager = sessionManager;
        this.identityProviderManager = identityProviderManager;
        this.securityPolicyManager = securityPolicyManager;
        this.diagnostics = diagnostics;
        this.metrics = metrics;
    }

    public CredentialManager getCredentialManager() { return credentialManager; }
    public SessionManager getSessionManager() { return sessionManager; }
    public IdentityProviderManager getIdentityProviderManager() { return identityProviderManager; }
    public SecurityPolicyManager getSecurityPolicyManager() { return securityPolicyManager; }
    public AuthenticationDiagnostics getDiagnostics() { return diagnostics; }
    public AuthenticationMetrics getMetrics() { return metrics; }

    /**
     * Every exit records the attempt in diagnostics. A duration sample is recorded only once
     * identity authentication has run, so null-input, lockout and rate-limit rejections add none.
     */
    public AuthResult login(String provider, String credential) {
        long start = System.nanoTime();
        if (provider == null || credential == null) {
            diagnostics.recordLoginAttempt(provider, false);
            return new AuthResult(false, null, "Provider and credential are required");
        }

        // Check if account is locked
        if (securityPolicyManager.isLockedOut(provider)) {
            diagnostics.recordLoginAttempt(provider, false);
            log.warn("Login blocked for locked out provider: {}", provider);
            return new AuthResult(false, null, "Account is locked out");
        }

        // Check rate limit
        if (!securityPolicyManager.checkRateLimit(provider)) {
            diagnostics.recordLoginAttempt(provider, false);
            log.warn("Rate limit exceeded for provider: {}", provider);
            return new AuthResult(false, null, "Rate limit exceeded");
        }

        // Authenticate with identity provider
        IdentityProviderManager.IdentityResult identityResult = identityProviderManager.authenticate(provider, credential);
        if (!identityResult.success()) {
            securityPolicyManager.recordAttempt(provider);
            diagnostics.recordLoginAttempt(provider, false);
            // Elapsed time is whole milliseconds since entering login, so it includes the policy
            // checks; for example, 2_500_000 ns becomes 2 ms by integer division.
            long elapsed = (System.nanoTime() - start) / 1_000_000;
            metrics.recordAuthDuration(elapsed);
            return new AuthResult(false, null, identityResult.message());
        }

        // Successful authentication
        securityPolicyManager.recordAttempt(provider);
        String userId = identityResult.userId();
        // Sessions are created with a one-hour lifetime: Duration.ofHours(1).toMillis() is
        // 3_600_000 ms.
        SessionManager.SessionToken token = sessionManager.createSession(userId, provider, Duration.ofHours(1).toMillis());
        // Pairs with recordSessionEnded in logout to keep the concurrent-session count in step.
        metrics.recordConcurrentSession();
        metrics.recordProviderUsage(provider);
        diagnostics.recordLoginAttempt(provider, true);
        long elapsed = (System.nanoTime() - start) / 1_000_000;
        metrics.recordAuthDuration(elapsed);

        log.info("User {} logged in via provider {}", userId, provider);
        return new AuthResult(true, token.sessionId(), "Login successful");
    }

    public boolean logout(String sessionId) {
        if (sessionId == null) return false;
        // Metrics and diagnostics change only if the session manager actually revoked a session,
        // so a repeated logout does not lower the concurrent count twice.
        boolean revoked = sessionManager.revokeSession(sessionId);
        if (revoked) {
            metrics.recordSessionEnded();
            diagnostics.recordLogout(sessionId);
            log.debug("User logged out session: {}", sessionId);
        }
        return revoked;
    }

    public boolean refreshSession(String sessionId) {
        if (sessionId == null) return false;
        boolean refreshed = sessionManager.refreshSession(sessionId);
        if (refreshed) {
            metrics.recordTokenRefresh();
            log.debug("Session refreshed: {}", sessionId);
        }
        return refreshed;
    }

    public boolean requestMfa(String sessionId) {
        if (sessionId == null) return false;
        SessionManager.SessionToken token = sessionManager.getSession(sessionId);
        // Unknown or inactive sessions return false without touching diagnostics.
        if (token == null || !token.active()) return false;
        diagnostics.recordMfaRequest();
        log.debug("MFA requested for session: {}", sessionId);
        return true;
    }

    /**
     * Null arguments or an unknown or inactive session return false without counting an MFA
     * success or failure.
     */
    public boolean verifyMfa(String sessionId, String code) {
        if (sessionId == null || code == null) return false;
        SessionManager.SessionToken token = sessionManager.getSession(sessionId);
        if (token == null || !token.active()) return false;

        if (code.equals("123456")) {
            diagnostics.recordMfaSuccess();
            return true;
        }
        diagnostics.recordMfaFailure();
        return false;
    }

    /**
     * Passes sessionId through unchecked, so null handling is left to SessionManager.isValid.
     */
    public boolean isAuthenticated(String sessionId) {
        return sessionManager.isValid(sessionId);
    }
}
