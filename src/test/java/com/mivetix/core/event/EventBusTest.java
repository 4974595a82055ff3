/*
 * Checks EventBusImpl dispatch: listeners are keyed by exact event class and run in priority
 * order. They keep running when one of them throws, and the lower ones stop once an event is
 * cancelled. The bus is resolved from the shared registry after HeroBootstrap.start(), and Ping,
 * Pong and Stoppable are local event types.
 */
package com.mivetix.core.event;

import com.mivetix.api.event.Event;
import com.mivetix.api.event.EventPriority;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class EventBusTest {
    private static EventBusImpl bus;

    record Ping(String text) implements Event {}

    record Pong(String text) implements Event {}

    static final class Stoppable implements Event {
        /**
         * Mutable so that a listener can cancel the event while it is being posted.
         */
        boolean cancelled;
        @Override public boolean isCancellable() { return true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        bus = Hero.services().resolve(EventBusImpl.class);
    }

    @Test
    void postReachesListenersOfTheExactClassOnly() {
        List<String> got = new CopyOnWriteArrayList<>();
        Consumer<Ping> listener = e -> got.add(e.text());
        bus.register(Ping.class, listener);
        // This listener throws, yet the third listener still receives the event.
        bus.register(Ping.class, e -> { throw new IllegalStateException("bad listener"); });
        bus.register(Ping.class, e -> got.add("second " + e.text()));
        Ping ping = new Ping("hi");
        assertSame(ping, Hero.eventBus().post(ping));
        assertEquals(List.of("hi", "second hi"), got);
        // Pong has its own listeners, so this post adds nothing to got.
        bus.post(new Pong("other"));
        bus.unregister(Ping.class, listener);
        bus.post(new Ping("again"));
        assertEquals(List.of("hi", "second hi", "second again"), got);
    }

    @Test
    void priorityOrdersListenersAndCancellationSkipsTheLowOnes() {
        List<String> got = new CopyOnWriteArrayList<>();
        bus.register(Stoppable.class, EventPriority.LOWEST, e -> got.add("lowest"));
        bus.register(Stoppable.class, EventPriority.HIGHEST, e -> { got.add("highest"); e.cancelled = true; });
        bus.register(Stoppable.class, EventPriority.NORMAL, e -> got.add("normal"));
        bus.post(new Stoppable());
        // Cancelling in the HIGHEST listener still lets NORMAL run but skips LOWEST.
        assertEquals(List.of("highest", "normal"), got);
        got.clear();
        // All three listeners stay registered; with HIGHEST passed to post, only the highest one
        // records an entry.
        bus.post(new Stoppable(), EventPriority.HIGHEST);
        assertEquals(List.of("highest"), got);
    }
}
