/*
 * Immutable membership record; withRole and withState return copies differing in one field and
 * keeping userId, display name and join time.
 */
package com.mivetix.core.social.communities;

public record CommunityMember(
    String userId,
    String displayName,
    CommunityRole role,
    MembershipState state,
    long joinedAt
) {
    public CommunityMember withRole(CommunityRole r) {
        return new CommunityMember(userId, displayName, r, state, joinedAt);
    }
    public CommunityMember withState(MembershipState s) {
        return new CommunityMember(userId, displayName, role, s, joinedAt);
    }
}
