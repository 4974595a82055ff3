/*
 * Drives GuildManager through guild creation, editing, disbanding, member caps and invitations,
 * and checks the results in GuildStore. Every guild starts with a cap of 50 and its creator as
 * OWNER. Members join either directly with addMember or through sendInvitation followed by
 * acceptInvitation. Acceptance is refused when the invitation has aged past the limit or the guild
 * is full. Ids use a "gld-" prefix so that the name searches only see guilds from this class.
 */
package com.mivetix.core.social.guilds;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GuildManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Fails with an exception when the user is not a member, so every role check also proves
     * membership.
     */
    private static GuildRole role(String guildId, String userId) {
        return get(GuildStore.class).getMember(guildId, userId).orElseThrow().role();
    }

    @Test
    void createUpdateAndDisband() {
        GuildManager manager = get(GuildManager.class);
        GuildStore store = get(GuildStore.class);
        GuildRecord g = manager.createGuild("GldKnights", "d", "gld-u1", "Ann", GuildVisibility.PUBLIC);
        // Without an explicit cap a new guild allows 50 members.
        assertEquals(50, g.maxMembers());
        assertEquals(GuildRole.OWNER, role(g.guildId(), "gld-u1"));
        // Null arguments leave their fields alone: the name changes and the description "d"
        // survives, as the next two asserts check.
        manager.updateGuild(g.guildId(), "GldKnights2", null, null);
        assertEquals("GldKnights2", store.get(g.guildId()).orElseThrow().name());
        assertEquals("d", store.get(g.guildId()).orElseThrow().description());
        // Search matches the lower-case fragment against the renamed "GldKnights2", so it ignores
        // case and reads the current name.
        assertEquals(List.of("GldKnights2"), store.search("gldknights").stream().map(GuildRecord::name).toList());
        manager.disbandGuild(g.guildId());
        assertTrue(store.get(g.guildId()).isEmpty());
        // Disbanding also removes the members, so the count falls to zero instead of keeping the
        // owner.
        assertEquals(0, store.memberCount(g.guildId()));
    }

    @Test
    void membersAreAddedOnceUpToTheCap() {
        GuildManager manager = get(GuildManager.class);
        GuildStore store = get(GuildStore.class);
        GuildRecord g = manager.createGuild("GldFull", "", "gld-f0", "Ann", GuildVisibility.PUBLIC);
        assertTrue(manager.addMember(g.guildId(), "gld-f1", "Bo"));
        // A repeated add of the same user is refused, and so is an add to an unknown guild on the
        // next line.
        assertFalse(manager.addMember(g.guildId(), "gld-f1", "Bo"));
        assertFalse(manager.addMember("gld-none", "gld-f1", "Bo"));
        manager.setMemberRole(g.guildId(), "gld-f1", GuildRole.ADMIN);
        assertEquals(GuildRole.ADMIN, role(g.guildId(), "gld-f1"));
        // i runs from 2 to 49, which adds 48 members; with the owner and gld-f1 that makes 50,
        // exactly the cap.
        for (int i = 2; i < 50; i++) assertTrue(manager.addMember(g.guildId(), "gld-f" + i, "M" + i));
        assertEquals(50, store.memberCount(g.guildId()));
        // At the cap the 51st user is refused; freeing gld-f2 on the next line opens one slot for
        // that user.
        assertFalse(manager.addMember(g.guildId(), "gld-f50", "Extra"));
        manager.removeMember(g.guildId(), "gld-f2");
        assertTrue(manager.addMember(g.guildId(), "gld-f50", "Extra"));
    }

    @Test
    void invitationIsAcceptedOnce() {
        GuildManager manager = get(GuildManager.class);
        GuildStore store = get(GuildStore.class);
        GuildRecord g = manager.createGuild("GldInvite", "", "gld-i1", "Ann", GuildVisibility.PRIVATE);
        GuildInvitation inv = manager.sendInvitation(g.guildId(), "gld-i1", "gld-i3");
        GuildInvitation other = manager.sendInvitation(g.guildId(), "gld-i1", "gld-i4");
        assertFalse(inv.accepted());
        // Accepting is keyed by guild and invitee, not by invitation id, and it adds the invitee
        // as a MEMBER.
        manager.acceptInvitation(g.guildId(), "gld-i3", "Cy");
        assertEquals(GuildRole.MEMBER, role(g.guildId(), "gld-i3"));
        // Invitations come back in the order they were sent, and only the one for gld-i3 is marked
        // accepted.
        assertEquals(List.of(true, false), store.getInvitations(g.guildId()).stream().map(GuildInvitation::accepted).toList());
        assertEquals(List.of(inv.invitationId(), other.invitationId()),
            store.getInvitations(g.guildId()).stream().map(GuildInvitation::invitationId).toList());
        manager.setMemberRole(g.guildId(), "gld-i3", GuildRole.ADMIN);
        // Accepting again after a promotion must not reset the member to MEMBER, so ADMIN
        // survives.
        manager.acceptInvitation(g.guildId(), "gld-i3", "Cy");
        assertEquals(GuildRole.ADMIN, role(g.guildId(), "gld-i3"));
        manager.sendInvitation(g.guildId(), "gld-i3", "gld-i1");
        manager.acceptInvitation(g.guildId(), "gld-i1", "Ann");
        // The owner can receive and accept an invitation to its own guild, and it stays OWNER
        // instead of being demoted.
        assertEquals(GuildRole.OWNER, role(g.guildId(), "gld-i1"));
    }

    @Test
    void invitationsAreRefusedWhenExpiredOrTheGuildIsFull() {
        GuildManager manager = get(GuildManager.class);
        GuildStore store = get(GuildStore.class);
        GuildRecord g = manager.createGuild("GldExpired", "", "gld-e1", "Ann", GuildVisibility.PRIVATE);
        // The invitation is stored directly with a creation time 31 minutes in the past, so
        // acceptance on the next line must treat it as expired.
        store.addInvitation(new GuildInvitation("gld-old", g.guildId(), "gld-e1", "gld-e2", Instant.now().minusSeconds(31 * 60), false));
        manager.acceptInvitation(g.guildId(), "gld-e2", "Bo");
        assertTrue(store.getMember(g.guildId(), "gld-e2").isEmpty());
        // i runs from 3 to 51, which adds 49 members; the owner makes 50, because gld-e2 never
        // joined.
        for (int i = 3; i <= 51; i++) manager.addMember(g.guildId(), "gld-e" + i, "M" + i);
        manager.sendInvitation(g.guildId(), "gld-e1", "gld-e99");
        manager.acceptInvitation(g.guildId(), "gld-e99", "Late");
        assertEquals(50, store.memberCount(g.guildId()));
        assertTrue(store.getMember(g.guildId(), "gld-e99").isEmpty());
        // Index 1 is the gld-e99 invitation, since gld-old sits at index 0; it stays unaccepted
        // because the full guild refused it.
        assertFalse(store.getInvitations(g.guildId()).get(1).accepted());
    }
}
