package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages iOS user accounts.
 */
public class AccountController {

    private static final Logger log = LoggerFactory.getLogger(AccountController.class);

    private final AtomicBoolean authenticated = new AtomicBoolean(false);
    private final AtomicBoolean biometricsEnabled = new AtomicBoolean(false);
    private final AtomicReference<String> sessionToken = new AtomicReference<>();
    private volatile UserProfile currentProfile;

    /**
     * Logs in with a session token.
     * @param token Session token
     * @return true if login successful
     */
    public boolean login(String token) {
        if (token == null || token.isBlank()) return false;

        sessionToken.set(token);
        authenticated.set(true);

        // Stub: create profile from token
        currentProfile = new UserProfile(
                "user_" + token.hashCode(),
                "player",
                "player@example.com",
                "default.png",
                biometricsEnabled.get()
        );

        log.info("iOS account logged in", new Object[0]);
        return true;
    }

    /**
     * Logs out the current user.
     */
    public void logout() {
        sessionToken.set(null);
        authenticated.set(false);
        currentProfile = null;
        log.info("iOS account logged out", new Object[0]);
    }

    /**
     * Gets the current user profile.
     * @return User profile or null
     */
    public UserProfile getProfile() {
        return currentProfile;
    }

    /**
     * Updates the user profile.
     * @param profile New profile
     */
    public void updateProfile(UserProfile profile) {
        if (profile == null) return;

        currentProfile = profile;
        log.info("Profile updated: {}", profile.userId());
    }

    /**
     * Checks if the user is authenticated.
     * @return true if authenticated
     */
    public boolean isAuthenticated() {
        return authenticated.get();
    }

    /**
     * Gets the current session token.
     * @return Session token or null
     */
    public String getSessionToken() {
        return sessionToken.get();
    }

    /**
     * Enables or disables biometrics.
     * @param enabled Enable status
     */
    public void enableBiometrics(boolean enabled) {
        biometricsEnabled.set(enabled);
        UserProfile profile = currentProfile;
        if (profile != null) {
            currentProfile = new UserProfile(profile.userId(), profile.username(), profile.email(), profile.avatar(), enabled);
        }
        log.info("Biometrics {}", enabled ? "enabled" : "disabled");
    }

    /**
     * Checks if biometrics are enabled.
     * @return true if enabled
     */
    public boolean isBiometricsEnabled() {
        return biometricsEnabled.get();
    }
}
