/*
 * Applies community creation, membership and update operations to communities held in a
 * CommunityStore, looked up by id. Each operation on an unknown id does nothing, or returns false.
 * Membership changes go through Community, which swaps immutable CommunityMember records; the
 * manager picks the role and state to apply and logs the result.
 */
package com.mivetix.core.social.communities;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class CommunityManager {
    private static final Logger log = LoggerFactory.getLogger(CommunityManager.class);
    private final CommunityStore store;

    public CommunityManager(CommunityStore store) {
        this.store = store;
    }

    public Community createCommunity(String name, String description, CommunityVisibility visibility, String ownerId, String ownerName) {
        Community community = new Community(name, description, visibility);
        // The owner is added before storing, so the community never appears in the store with zero
        // members.
        community.addMember(new CommunityMember(ownerId, ownerName, CommunityRole.OWNER, MembershipState.ACTIVE, System.currentTimeMillis()));
        store.add(community);
        log.info("Community created: {} by {}", name, ownerName);
        return community;
    }

    public void disbandCommunity(String id) {
        Community c = store.get(id);
        // Only the store entry goes; the Community object itself is not changed.
        if (c != null) { store.remove(id); log.info("Community disbanded: {}", c.name()); }
    }

    public boolean joinCommunity(String communityId, String userId, String displayName) {
        Community community = store.get(communityId);
        if (community == null) return false;
        // Only PUBLIC admits directly as an active MEMBER; every other visibility creates an
        // applicant entry left for approveMember.
        CommunityRole role = community.visibility() == CommunityVisibility.PUBLIC ? CommunityRole.MEMBER : CommunityRole.APPLICANT;
        MembershipState state = community.visibility() == CommunityVisibility.PUBLIC ? MembershipState.ACTIVE : MembershipState.APPLICANT;
        // False also when the user already has an entry in any state, including BANNED, because
        // addMember keeps the existing record.
        boolean result = community.addMember(new CommunityMember(userId, displayName, role, state, System.currentTimeMillis()));
        if (result) log.info("{} joined community: {}", displayName, community.name());
        return result;
    }

    public void leaveCommunity(String communityId, String userId) {
        Community community = store.get(communityId);
        if (community != null) {
            // The entry is removed whatever its role, and the log line is written even if the user
            // was not a member.
            community.removeMember(userId);
            log.info("{} left community: {}", userId, community.name());
        }
    }

    public void approveMember(String communityId, String userId) {
        Community community = store.get(communityId);
        if (community != null) {
            // Two separate steps, each a no-op for an unknown user; the current state is not
            // checked, so a suspended or banned member also becomes active.
            community.setMemberRole(userId, CommunityRole.MEMBER);
            community.setMemberState(userId, MembershipState.ACTIVE);
            log.info("Member approved: {} in {}", userId, community.name());
        }
    }

    public void suspendMember(String communityId, String userId) {
        Community community = store.get(communityId);
        if (community != null) {
            community.setMemberState(userId, MembershipState.SUSPENDED);
            log.info("Member suspended: {} in {}", userId, community.name());
        }
    }

    public void banMember(String communityId, String userId) {
        Community community = store.get(communityId);
        if (community != null) {
            community.setMemberState(userId, MembershipState.BANNED);
            log.info("Member banned: {} in {}", userId, community.name());
        }
    }

    public void setMemberRole(String communityId, String userId, CommunityRole role) {
        Community community = store.get(communityId);
        if (community != null) {
            community.setMemberRole(userId, role);
            log.info("Member role updated: {} -> {} in {}", userId, role, community.name());
        }
    }

    public void updateCommunity(String communityId, String name, String description, CommunityVisibility visibility) {
        Community community = store.get(communityId);
        if (community != null) {
            // Null means keep that field, so callers can update fields selectively.
            if (name != null) community.setName(name);
            if (description != null) community.setDescription(description);
            if (visibility != null) community.setVisibility(visibility);
            log.info("Community updated: {}", community.name());
        }
    }
}
