/*
 * Immutable value holding a user's id, name, email, avatar and MFA flag.
 */
package com.mivetix.core.webdashboard;

public record WebProfile(
    String userId,
    String username,
    String email,
    String avatar,
    boolean mfaEnabled
) {}
