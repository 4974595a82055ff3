/*
 * Tests the separate auth service components, each resolved from the shared registry: password and
 * provider login, session creation and revocation, logout bookkeeping, access and refresh token
 * pairs, MFA settings, and password reset. The login and reset handlers share state, since a reset
 * changes which password login accepts. Identifiers carry fixed prefixes ("sess_", "usr_", "at_",
 * "rt_"). In these tests a rejected call returns false, null or a failure result with a message,
 * and none of them throws.
 */
package com.mivetix.core.authservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class AuthServiceTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void passwordLoginKeepsOneUserIdAndItsHistory() {
        LoginHandler logins = get(LoginHandler.class);
        logins.setCredential("authS-user", "pw-one");
        LoginResult first = logins.login("authS-user", "pw-one");
        assertTrue(first.success());
        assertTrue(first.sessionId().startsWith("sess_"));
        assertTrue(first.userId().startsWith("usr_"));
        // A second login with the same username returns the same user id, so each user keeps one
        // id across logins.
        assertEquals(first.userId(), logins.login("authS-user", "pw-one").userId());
        // A wrong password yields a failure with both the session and the user id set to null.
        assertEquals(new LoginResult(false, null, null, "Invalid credentials"), logins.login("authS-user", "wrong"));
        assertEquals("Username and password are required", logins.login(null, "pw-one").message());

        // The three attempts that named the user, including the wrong password, are in its history
        // and the null-username attempt is not; the history can be looked up by username or by
        // user id.
        assertEquals(3, logins.getLoginHistory("authS-user").size());
        assertEquals(3, logins.getLoginHistory(first.userId()).size());
        assertEquals(List.of(), logins.getLoginHistory(null));
        assertEquals(List.of(), logins.getLoginHistory("usr_unknown"));
    }

    @Test
    void providerLoginNeedsAnOauthTokenLongerThanTenCharacters() {
        LoginHandler logins = get(LoginHandler.class);
        // "oauth_abcdef" has 12 characters and passes, "oauth_abcd" has 10, which is not more than
        // ten, and fails, and "token_abcdef" fails despite its 12 characters because it lacks the
        // oauth_ prefix.
        assertTrue(logins.loginWithProvider("authS-google", "oauth_abcdef").success());
        assertEquals("Invalid credentials", logins.loginWithProvider("authS-google", "oauth_abcd").message());
        assertEquals("Invalid credentials", logins.loginWithProvider("authS-google", "token_abcdef").message());
        assertEquals("Provider and token are required", logins.loginWithProvider("authS-google", null).message());
    }

    @Test
    void sessionsAreCreatedRevokedAndCounted() {
        SessionManager sessions = get(SessionManager.class);
        // The count is read first because other sessions may already be active in the shared
        // manager.
        int count = sessions.activeSessionCount();
        SessionInfo one = sessions.createSession("authS-s1", "pc");
        sessions.createSession("authS-s1", "phone");
        assertTrue(one.active());
        // A session lasts 86,400,000 ms, which is one day.
        assertEquals(86_400_000L, one.expiresAt() - one.createdAt());
        assertEquals(count + 2, sessions.activeSessionCount());
        assertEquals(2, sessions.getUserSessions("authS-s1").size());

        // Revoking returns true only once, and the revoked session can still be fetched but is
        // inactive; revokeAllSessions then counts only the phone session that is still active.
        assertTrue(sessions.revokeSession(one.sessionId()));
        assertFalse(sessions.revokeSession(one.sessionId()));
        assertFalse(sessions.getSession(one.sessionId()).active());
        assertEquals(1, sessions.revokeAllSessions("authS-s1"));
        assertEquals(count, sessions.activeSessionCount());
        assertNull(sessions.createSession(null, "pc"));
    }

    @Test
    void logoutRemovesOnlyKnownSessions() {
        LogoutHandler logout = get(LogoutHandler.class);
        logout.addSession("authS-ls1", "authS-lu");
        logout.addSession("authS-ls2", "authS-lu");
        logout.addSession("authS-ls3", "authS-lu");
        assertEquals(3, logout.getActiveSessionCount("authS-lu"));
        // Logging out the same session twice returns true and then false, and logoutAll then
        // removes the remaining two.
        assertTrue(logout.logout("authS-ls1"));
        assertFalse(logout.logout("authS-ls1"));
        assertFalse(logout.logout(null));
        assertEquals(2, logout.logoutAll("authS-lu"));
        assertEquals(0, logout.getActiveSessionCount("authS-lu"));
    }

    @Test
    void refreshReplacesTheAccessTokenAndRevokeEndsThePair() {
        TokenHandler tokens = get(TokenHandler.class);
        TokenPair pair = tokens.generateTokenPair("authS-t1");
        assertTrue(pair.accessToken().startsWith("at_"));
        assertTrue(pair.refreshToken().startsWith("rt_"));
        assertEquals(3_600_000L, pair.expiresIn());
        assertTrue(tokens.validateAccessToken(pair.accessToken()));

        // Refreshing issues a new access token but keeps the refresh token, and the old access
        // token stops validating.
        TokenPair refreshed = tokens.refreshAccessToken(pair.refreshToken());
        assertNotEquals(pair.accessToken(), refreshed.accessToken());
        assertEquals(pair.refreshToken(), refreshed.refreshToken());
        assertFalse(tokens.validateAccessToken(pair.accessToken()));
        assertTrue(tokens.validateAccessToken(refreshed.accessToken()));
        assertNotNull(tokens.decodeToken(refreshed.accessToken()));

        // Revoking the current access token ends the whole pair: the refresh token can no longer
        // refresh, and the revoked token no longer decodes.
        assertTrue(tokens.revokeToken(refreshed.accessToken()));
        assertFalse(tokens.validateAccessToken(refreshed.accessToken()));
        assertNull(tokens.refreshAccessToken(pair.refreshToken()));
        assertNull(tokens.decodeToken(refreshed.accessToken()));
        assertNull(tokens.generateTokenPair(null));
        assertFalse(tokens.validateAccessToken(null));
    }

    @Test
    void revokeAllUserTokensEndsOnlyThatUsersTokens() {
        TokenHandler tokens = get(TokenHandler.class);
        TokenPair first = tokens.generateTokenPair("authS-ru1");
        tokens.generateTokenPair("authS-ru1");
        TokenPair other = tokens.generateTokenPair("authS-ru2");
        // The refreshed token keeps the user id.
        TokenPair refreshed = tokens.refreshAccessToken(first.refreshToken());
        assertEquals("authS-ru1", tokens.decodeToken(refreshed.accessToken()).userId());

        // Two live access tokens belong to this user, the refreshed one that replaced the first
        // plus the token from the second pair, so two are revoked, while the other user's token
        // stays valid and decodable.
        assertEquals(2, tokens.revokeAllUserTokens("authS-ru1"));
        assertFalse(tokens.validateAccessToken(refreshed.accessToken()));
        assertTrue(tokens.validateAccessToken(other.accessToken()));
        assertEquals("authS-ru2", tokens.decodeToken(other.accessToken()).userId());
    }

    @Test
    void mfaIsEnabledVerifiedAndDisabled() {
        MfaManager mfa = get(MfaManager.class);
        assertTrue(mfa.enableMfa("authS-m1", "totp"));
        assertTrue(mfa.isMfaEnabled("authS-m1"));
        assertEquals("totp", mfa.getMfaMethod("authS-m1"));
        assertNotNull(mfa.generateMfaSecret("authS-m1"));
        // "123456" verifies while "000000x" does not, and disabling MFA returns true only the
        // first time.
        assertTrue(mfa.verifyMfaCode("authS-m1", "123456"));
        assertFalse(mfa.verifyMfaCode("authS-m1", "000000x"));
        assertTrue(mfa.disableMfa("authS-m1"));
        assertFalse(mfa.disableMfa("authS-m1"));
        assertFalse(mfa.isMfaEnabled("authS-m1"));
        assertFalse(mfa.enableMfa(null, "totp"));
    }

    @Test
    void passwordResetSetsTheNewPasswordOnce() {
        LoginHandler logins = get(LoginHandler.class);
        PasswordResetHandler reset = get(PasswordResetHandler.class);
        logins.setCredential("authS-reset", "oldpass");
        reset.addUserEmail("authS-reset", "authS-reset@mail.example");

        // The request finds the user through the email added just before, and the token is read
        // back from the stored request list.
        assertEquals(new PasswordResetHandler.ResetRequestResult(true, "Reset email sent"),
                reset.requestReset("authS-reset@mail.example"));
        String token = reset.getResetRequests("authS-reset@mail.example").get(0).token();
        assertTrue(reset.validateResetToken(token));
        // The refused "short" leaves the token usable, and the accepted "newpass1" replaces the
        // old password and spends the token, so a second reset and a later validation both fail.
        assertFalse(reset.resetPassword(token, "short"));
        assertTrue(reset.resetPassword(token, "newpass1"));
        assertTrue(logins.login("authS-reset", "newpass1").success());
        assertFalse(logins.login("authS-reset", "oldpass").success());
        assertFalse(reset.resetPassword(token, "newpass2"));
        assertFalse(reset.validateResetToken(token));

        // A blank email and an unknown email each fail with a message of their own.
        assertEquals("Email is required", reset.requestReset(" ").message());
        assertEquals("Email not found", reset.requestReset("authS-nobody@mail.example").message());
    }
}
