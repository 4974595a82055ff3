/*
 * Immutable grant of a feature to a user, with millisecond times and an active flag.
 */
package com.mivetix.core.licensing;

public record Entitlement(
        String id,
        String userId,
        String feature,
        String source,
        long grantedAt,
        long expiresAt,
        boolean active
) {}
