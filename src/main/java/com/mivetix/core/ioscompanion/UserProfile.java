package com.mivetix.core.ioscompanion;

/**
 * Immutable profile; enableBiometrics replaces it with a copy carrying the new flag.
 */
public record UserProfile(String userId, String username, String email, String avatar, boolean biometricsEnabled) {
}
