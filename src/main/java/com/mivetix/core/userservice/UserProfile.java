/*
 * Immutable user profile; ProfileStore keys it by userId and indexes its email.
 */
package com.mivetix.core.userservice;

public record UserProfile(
    String userId,
    String username,
    String displayName,
    String email,
    String avatarId,
    String locale,
    String theme,
    String subscriptionTier
) {}
