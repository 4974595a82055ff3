/*
 * Tests how PresenceManager records status, activity and visibility per user, and how
 * PresenceStore filters those records. A first call such as goOnline creates a record with
 * EVERYONE visibility. Later calls change one field and keep the rest. AWAY counts as online while
 * INVISIBLE and OFFLINE do not. The store still lists hidden and offline users in its status and
 * full listings.
 */
package com.mivetix.core.social.presence;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PresenceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void statusActivityAndVisibilityAreKept() {
        PresenceManager manager = get(PresenceManager.class);
        manager.goOnline("prs-u1");
        // The record is read again after the changes, so the asserts see the stored state rather
        // than the earlier snapshot.
        PresenceRecord record = manager.getPresence("prs-u1");
        assertEquals(PresenceStatus.ONLINE, record.status());
        assertEquals(VisibilityPolicy.EVERYONE, record.visibility());
        ActivityDescriptor game = new ActivityDescriptor("game", "Survival", "in world");
        manager.setActivity("prs-u1", game);
        manager.goBusy("prs-u1");
        manager.setVisibility("prs-u1", VisibilityPolicy.FRIENDS_ONLY);
        record = manager.getPresence("prs-u1");
        assertEquals(PresenceStatus.BUSY, record.status());
        // goBusy and setVisibility keep the activity that was set earlier.
        assertEquals(game, record.activity());
        assertEquals(VisibilityPolicy.FRIENDS_ONLY, record.visibility());
        // Setting an activity for an unknown user creates that user's record with status ONLINE.
        manager.setActivity("prs-u2", game);
        assertEquals(PresenceStatus.ONLINE, manager.getPresence("prs-u2").status());
        // Setting visibility for an unknown user creates nothing, and getPresence returns null.
        manager.setVisibility("prs-none", VisibilityPolicy.PRIVATE);
        assertNull(manager.getPresence("prs-none"));
    }

    @Test
    void invisibleAndOfflineUsersAreNotOnline() {
        PresenceManager manager = get(PresenceManager.class);
        PresenceStore store = get(PresenceStore.class);
        manager.goAway("prs-q1");
        manager.goInvisible("prs-q2");
        manager.goOffline("prs-q3");
        // AWAY still counts as online.
        assertTrue(manager.isOnline("prs-q1"));
        // INVISIBLE users report as not online, and so do OFFLINE and unknown users.
        assertFalse(manager.isOnline("prs-q2"));
        assertFalse(manager.isOnline("prs-q3"));
        assertFalse(manager.isOnline("prs-none"));
        assertTrue(store.getOnline().stream().anyMatch(p -> p.userId().equals("prs-q1")));
        assertFalse(store.getOnline().stream().anyMatch(p -> p.userId().equals("prs-q2") || p.userId().equals("prs-q3")));
        assertTrue(store.getByStatus(PresenceStatus.INVISIBLE).stream().anyMatch(p -> p.userId().equals("prs-q2")));
        // getAll also contains offline users, unlike getOnline.
        assertTrue(store.getAll().stream().anyMatch(p -> p.userId().equals("prs-q3")));
    }
}
