/*
 * Tests EventManager together with EventStore. An event moves from DRAFT through PUBLISHED,
 * REGISTRATION, active, COMPLETED and ARCHIVED. Registration needs a published event that has not
 * started and a free slot under the maximum. The store lists participants, counts them and
 * searches event names while ignoring case. Events are created through one helper with a fixed
 * organizer and policy, starting an hour ahead.
 */
package com.mivetix.core.social.events;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    private static EventRecord cup(String name, int max) {
        // Starts one hour from now and ends two hours after that.
        Instant start = Instant.now().plusSeconds(3600);
        return get(EventManager.class).createEvent(name, "", "evt-org", RegistrationPolicy.PUBLIC,
            BracketType.SINGLE_ELIMINATION, max, start, start.plusSeconds(7200));
    }

    /**
     * orElseThrow fails the test if the store has no event with that id.
     */
    private static EventStatus status(String id) { return get(EventStore.class).get(id).orElseThrow().status(); }

    @Test
    void eventMovesThroughItsLifecycle() {
        EventManager manager = get(EventManager.class);
        EventRecord e = cup("EvtCup", 2);
        assertEquals(EventStatus.DRAFT, status(e.eventId()));
        manager.publishEvent(e.eventId());
        assertEquals(EventStatus.PUBLISHED, status(e.eventId()));
        manager.openRegistration(e.eventId());
        assertEquals(EventStatus.REGISTRATION, status(e.eventId()));
        manager.startEvent(e.eventId());
        // After starting, the event reports itself as active.
        assertTrue(get(EventStore.class).get(e.eventId()).orElseThrow().isActive());
        manager.completeEvent(e.eventId());
        assertEquals(EventStatus.COMPLETED, status(e.eventId()));
        manager.archiveEvent(e.eventId());
        assertTrue(get(EventStore.class).getByStatus(EventStatus.ARCHIVED).stream().anyMatch(r -> r.eventId().equals(e.eventId())));
        // An unknown id is ignored and no event is created for it.
        manager.publishEvent("evt-none");
        assertTrue(get(EventStore.class).get("evt-none").isEmpty());
    }

    @Test
    void registrationNeedsAnOpenEventAndAFreeSlot() {
        EventManager manager = get(EventManager.class);
        EventStore store = get(EventStore.class);
        EventRecord e = cup("EvtLimited", 2);
        // A DRAFT event refuses registration.
        assertFalse(manager.registerParticipant(e.eventId(), "evt-u1", "A"));
        manager.publishEvent(e.eventId());
        // Publishing alone is enough to accept registrations; openRegistration is not needed.
        assertTrue(manager.registerParticipant(e.eventId(), "evt-u1", "A"));
        assertTrue(manager.registerParticipant(e.eventId(), "evt-u2", "B"));
        // The maximum is 2, so a third participant is refused, as is any participant for an
        // unknown event.
        assertFalse(manager.registerParticipant(e.eventId(), "evt-u3", "C"));
        assertFalse(manager.registerParticipant("evt-none", "evt-u3", "C"));
        manager.confirmParticipant(e.eventId(), "evt-u1");
        // After u1 is confirmed, the list puts u1 after u2.
        assertEquals(List.of("evt-u2", "evt-u1"), store.getParticipants(e.eventId()).stream().map(EventParticipant::userId).toList());
        assertTrue(store.getParticipants(e.eventId()).get(1).confirmed());
        assertFalse(store.getParticipants(e.eventId()).get(0).confirmed());
        manager.unregisterParticipant(e.eventId(), "evt-u2");
        // Unregistering frees the slot that u3 then takes.
        assertEquals(1, store.participantCount(e.eventId()));
        assertTrue(manager.registerParticipant(e.eventId(), "evt-u3", "C"));
        manager.startEvent(e.eventId());
        manager.unregisterParticipant(e.eventId(), "evt-u3");
        // Once the event has started, registration is refused even though a slot may be free.
        assertFalse(manager.registerParticipant(e.eventId(), "evt-u4", "D"));
    }

    @Test
    void searchFindsEventsByName() {
        EventRecord a = cup("EvtSearchSpring", 4);
        cup("EvtSearchAutumn", 4);
        // A lowercase prefix matches "EvtSearchSpring"; "EvtSearch" matches both events.
        assertEquals(List.of(a), get(EventStore.class).search("evtsearchspr"));
        assertEquals(2, get(EventStore.class).search("EvtSearch").size());
        assertTrue(get(EventStore.class).getAll().contains(a));
    }
}
