/*
 * Covers PartyManager lookups and the member rules a Party enforces on itself. The manager creates
 * parties with their creator as LEADER and finds them by id or by member. The asserts with
 * assertSame show that it hands out the same Party objects it keeps. Membership changes made
 * directly on a Party are reflected in the manager's member lookups, and setMaxMembers clamps the
 * cap into a range of 2 to 50.
 */
package com.mivetix.core.social.parties;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartyManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static PartyManager manager() { return Hero.services().resolve(PartyManager.class); }

    @Test
    void createFindAndDisband() {
        PartyManager manager = manager();
        Party squad = manager.createParty("PtySquad", "pty-u1", "Ann");
        Party duo = manager.createParty("PtyDuo", "pty-u2", "Bo");
        assertEquals(PartyRole.LEADER, squad.getMember("pty-u1").role());
        // assertSame requires the manager to return the very instance it created, not a copy.
        assertSame(squad, manager.getParty(squad.id()));
        assertSame(duo, manager.findPartyByMember("pty-u2"));
        assertTrue(manager.isInParty("pty-u1"));
        assertTrue(manager.listParties().contains(duo));
        // After disbanding, the party can no longer be found by id and its leader no longer counts
        // as in a party.
        manager.disbandParty(squad.id());
        assertNull(manager.getParty(squad.id()));
        assertFalse(manager.isInParty("pty-u1"));
        assertFalse(manager.isInParty("pty-nobody"));
    }

    @Test
    void membersReadyLeaderAndLimits() {
        Party party = manager().createParty("PtyLimits", "pty-l0", "Ann");
        // i runs from 1 to 7, so seven members join the leader; eight members make the party full.
        for (int i = 1; i < 8; i++) {
            assertTrue(party.addMember(new PartyMember("pty-l" + i, "M" + i, PartyRole.MEMBER, false, 0)));
        }
        assertTrue(party.isFull());
        assertFalse(party.addMember(new PartyMember("pty-l8", "M8", PartyRole.MEMBER, false, 0)));
        party.setMemberReady("pty-l1", true);
        // Promotion is checked only for gld-l2 becoming LEADER; the test asserts nothing about the
        // former leader's role.
        party.promoteToLeader("pty-l2");
        assertTrue(party.getMember("pty-l1").ready());
        assertEquals(PartyRole.LEADER, party.getMember("pty-l2").role());
        party.removeMember("pty-l3");
        // The manager resolves members through the party itself, so removing gld-l3 on the Party
        // makes isInParty false for that user.
        assertSame(party, manager().findPartyByMember("pty-l4"));
        assertFalse(manager().isInParty("pty-l3"));
        party.setMaxMembers(100);
        // A cap of 100 is clamped down to 50.
        assertEquals(50, party.maxMembers());
        party.setMaxMembers(1);
        // A cap of 1 is raised to 2, and the party of seven then refuses any further member.
        assertEquals(2, party.maxMembers());
        assertFalse(party.addMember(new PartyMember("pty-l9", "M9", PartyRole.MEMBER, false, 0)));
        party.setVisibility(PartyVisibility.PUBLIC);
        assertEquals(PartyVisibility.PUBLIC, party.visibility());
    }
}
