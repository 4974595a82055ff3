/*
 * Exercises the friend-request lifecycle and friend grouping through the shared service container
 * that HeroBootstrap starts once per class. A record moves from PENDING_OUTGOING to FRIEND on
 * accept, disappears on decline or removal, and turns BLOCKED on block. FriendRequestManager makes
 * each change and FriendStore is read back to confirm it. User ids carry an "fr-" prefix, which
 * keeps the prefix searches apart from records that other tests add to the same services.
 */
package com.mivetix.core.social.friends;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FriendRequestManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Resolves the service again on each call, so every test reads the same container the
     * bootstrap filled.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * orElseThrow makes a missing record fail the test instead of returning a null status.
     */
    private static RelationshipStatus status(String userId) {
        return get(FriendStore.class).findByUser(userId).orElseThrow().status();
    }

    @Test
    void requestsAreAcceptedDeclinedOrBlocked() {
        FriendRequestManager manager = get(FriendRequestManager.class);
        FriendStore store = get(FriendStore.class);
        FriendRecord bo = manager.sendRequest("fr-u2", "FrBo");
        FriendRecord cy = manager.sendRequest("fr-u3", "FrCy");
        assertEquals(RelationshipStatus.PENDING_OUTGOING, bo.status());
        assertTrue(store.getPendingOutgoing().contains(cy));
        // A second request to a user who already has a pending record returns null instead of a
        // new record.
        assertNull(manager.sendRequest("fr-u2", "FrBo"));
        manager.acceptRequest(bo.relationshipId());
        assertEquals(RelationshipStatus.FRIEND, status("fr-u2"));
        assertTrue(store.getFriends().stream().anyMatch(r -> r.userId().equals("fr-u2")));
        manager.declineRequest(cy.relationshipId());
        assertTrue(store.findByUser("fr-u3").isEmpty());
        // blockUser works by user id and turns the existing FRIEND record into BLOCKED.
        manager.blockUser("fr-u2");
        assertEquals(RelationshipStatus.BLOCKED, status("fr-u2"));
        // A blocked user cannot be re-requested, so sendRequest again yields null.
        assertNull(manager.sendRequest("fr-u2", "FrBo"));
        // Removing by the original relationship id also clears the record after blocking, which
        // shows that blocking keeps the same relationship id.
        manager.removeFriend(bo.relationshipId());
        assertTrue(store.findByUser("fr-u2").isEmpty());
    }

    @Test
    void friendsAreGroupedAndSearched() {
        FriendRequestManager manager = get(FriendRequestManager.class);
        FriendStore store = get(FriendStore.class);
        FriendRecord a = manager.sendRequest("fr-g1", "FrGroupAnn");
        FriendRecord b = manager.sendRequest("fr-g2", "FrGroupBen");
        store.addGroup(new FriendGroup("fr-raid", "Raid", ""));
        // Adding the group-tagged copy of Ann's record must leave fr-g1 listed once in the group,
        // not twice.
        store.add(a.withGroup("fr-raid"));
        assertEquals(List.of("fr-g1"), store.getByGroup("fr-raid").stream().map(FriendRecord::userId).toList());
        assertTrue(store.getGroups().contains(new FriendGroup("fr-raid", "Raid", "")));
        // Search ignores case: the lower-case "frgroupben" finds only the record named
        // "FrGroupBen".
        assertEquals(List.of(b), store.search("frgroupben"));
        // A shared fragment matches both names, so exactly two records come back.
        assertEquals(2, store.search("FrGroup").size());
    }
}
