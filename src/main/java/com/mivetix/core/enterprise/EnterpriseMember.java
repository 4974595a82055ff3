package com.mivetix.core.enterprise;

import java.time.Instant;

/**
 * Immutable member entry; withRole copies it, keeping id, name and join time.
 */
public record EnterpriseMember(String userId, String displayName, EnterpriseRole role, Instant joined) {
    public EnterpriseMember withRole(EnterpriseRole r) { return new EnterpriseMember(userId, displayName, r, joined); }
}
