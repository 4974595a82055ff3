/*
 * One registration entry; confirmed starts false and seed starts at zero.
 */
package com.mivetix.core.social.events;

import java.time.Instant;

public record EventParticipant(
    String userId,
    String displayName,
    Instant registeredAt,
    boolean confirmed,
    int seed
) {}
