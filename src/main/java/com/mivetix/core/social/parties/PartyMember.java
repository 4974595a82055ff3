/*
 * Immutable member entry, replaced whole whenever its role or ready flag changes.
 */
package com.mivetix.core.social.parties;

public record PartyMember(
    String userId,
    String displayName,
    PartyRole role,
    boolean ready,
    long joinedAt
) {}
