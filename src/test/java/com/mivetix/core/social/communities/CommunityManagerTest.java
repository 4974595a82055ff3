/*
 * Tests CommunityManager together with CommunityStore. Creating a community makes its creator an
 * active owner, and an update changes only the arguments that are not null. Joining is immediate
 * for public communities and needs approval otherwise; moderation changes a member's state or
 * role, and name search ignores case. Tests read members from the Community returned by
 * createCommunity after later manager calls, so changes made through the manager are visible on
 * that same object.
 */
package com.mivetix.core.social.communities;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommunityManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void createUpdateAndDisband() {
        CommunityManager manager = get(CommunityManager.class);
        CommunityStore store = get(CommunityStore.class);
        Community c = manager.createCommunity("ComBuilders", "d", CommunityVisibility.PUBLIC, "com-u1", "Ann");
        CommunityMember owner = store.get(c.id()).getMember("com-u1");
        assertEquals(CommunityRole.OWNER, owner.role());
        assertEquals(MembershipState.ACTIVE, owner.state());
        // The null description leaves "d" unchanged, while the name and visibility change.
        manager.updateCommunity(c.id(), "ComBuilders2", null, CommunityVisibility.PRIVATE);
        assertEquals("ComBuilders2", store.get(c.id()).name());
        assertEquals("d", store.get(c.id()).description());
        assertTrue(store.getByVisibility(CommunityVisibility.PRIVATE).contains(c));
        manager.disbandCommunity(c.id());
        // Disbanding removes the community, so the store returns null.
        assertNull(store.get(c.id()));
    }

    @Test
    void publicJoinIsActiveOthersNeedApproval() {
        CommunityManager manager = get(CommunityManager.class);
        Community open = manager.createCommunity("ComOpen", "", CommunityVisibility.PUBLIC, "com-o1", "Ann");
        Community closed = manager.createCommunity("ComClosed", "", CommunityVisibility.APPROVAL_REQUIRED, "com-o2", "Ann");
        assertTrue(manager.joinCommunity(open.id(), "com-u2", "Bo"));
        // joinedAt is copied from the actual member, since the join time is not known in advance.
        assertEquals(new CommunityMember("com-u2", "Bo", CommunityRole.MEMBER, MembershipState.ACTIVE,
            open.getMember("com-u2").joinedAt()), open.getMember("com-u2"));
        // A second join by the same user fails, as does a join to an unknown community.
        assertFalse(manager.joinCommunity(open.id(), "com-u2", "Bo"));
        assertFalse(manager.joinCommunity("com-none", "com-u2", "Bo"));
        // Joining an approval-required community returns true, but as an applicant.
        assertTrue(manager.joinCommunity(closed.id(), "com-u3", "Cy"));
        assertEquals(CommunityRole.APPLICANT, closed.getMember("com-u3").role());
        assertEquals(MembershipState.APPLICANT, closed.getMember("com-u3").state());
        manager.approveMember(closed.id(), "com-u3");
        assertEquals(CommunityRole.MEMBER, closed.getMember("com-u3").role());
        assertEquals(MembershipState.ACTIVE, closed.getMember("com-u3").state());
        // Counts the owner plus the approved member.
        assertEquals(2, closed.memberCount());
    }

    @Test
    void moderationChangesStateAndRole() {
        CommunityManager manager = get(CommunityManager.class);
        Community c = manager.createCommunity("ComModerated", "", CommunityVisibility.PUBLIC, "com-m1", "Ann");
        manager.joinCommunity(c.id(), "com-m2", "Bo");
        manager.joinCommunity(c.id(), "com-m3", "Cy");
        manager.joinCommunity(c.id(), "com-m4", "Di");
        manager.suspendMember(c.id(), "com-m2");
        manager.banMember(c.id(), "com-m3");
        manager.setMemberRole(c.id(), "com-m4", CommunityRole.MODERATOR);
        assertEquals(MembershipState.SUSPENDED, c.getMember("com-m2").state());
        assertEquals(MembershipState.BANNED, c.getMember("com-m3").state());
        // A banned user cannot join again.
        assertFalse(manager.joinCommunity(c.id(), "com-m3", "Cy"));
        assertEquals(CommunityRole.MODERATOR, c.getMember("com-m4").role());
        manager.leaveCommunity(c.id(), "com-m4");
        assertFalse(c.getMembers().containsKey("com-m4"));
        // Only the member who left is gone: the owner, the suspended member and the banned member
        // still count, giving 3.
        assertEquals(3, c.memberCount());
    }

    @Test
    void searchMatchesNamesIgnoringCase() {
        CommunityManager manager = get(CommunityManager.class);
        Community a = manager.createCommunity("ComSearchBuilders", "", CommunityVisibility.PUBLIC, "com-s1", "Ann");
        manager.createCommunity("ComSearchMiners", "", CommunityVisibility.PUBLIC, "com-s2", "Bo");
        // A lowercase prefix matches the name in any case; "ComSearch" matches both communities.
        assertEquals(List.of(a), get(CommunityStore.class).search("comsearchbuild"));
        assertEquals(2, get(CommunityStore.class).search("ComSearch").size());
        assertTrue(get(CommunityStore.class).getAll().contains(a));
    }
}
