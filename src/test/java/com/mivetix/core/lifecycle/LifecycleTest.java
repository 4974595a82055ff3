/*
 * Drives the shared lifecycle manager through preInit, init, disable and enable with two
 * participants and an event-bus listener, writing every callback and event into one list. The
 * expected order shows that a participant throwing in onPreInit doesn't stop the others or the
 * phase, that the PRE_INIT event is posted before participants run while INIT and ENABLE events
 * follow them, and that onDisable runs in reverse registration order after the DISABLE event. The
 * finally block removes both participants and the listener so later tests meet an unchanged
 * manager.
 */
package com.mivetix.core.lifecycle;

import com.mivetix.api.lifecycle.Lifecycle;
import com.mivetix.api.lifecycle.LifecycleEvent;
import com.mivetix.api.lifecycle.LifecycleManager;
import com.mivetix.api.lifecycle.Phase;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LifecycleTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    @Test
    void phasesCallParticipantsAndPostEventsInTheirOrder() {
        LifecycleManager lifecycle = Hero.lifecycleManager();
        List<String> seen = new CopyOnWriteArrayList<>();
        // Each event is recorded under its phase name, for example "event PRE_INIT".
        Consumer<LifecycleEvent> listener = e -> seen.add("event " + e.phase());
        Hero.eventBus().register(LifecycleEvent.class, listener);
        // Lifecycle methods not overridden in these two participants add nothing to the list.
        Lifecycle failing = new Lifecycle() {
            @Override public void onPreInit() { throw new IllegalStateException("fails"); }
            @Override public void onDisable() { seen.add("disable first"); }
        };
        Lifecycle recording = new Lifecycle() {
            @Override public void onPreInit() { seen.add("preInit"); }
            @Override public void onInit() { seen.add("init"); }
            @Override public void onDisable() { seen.add("disable second"); }
            @Override public void onEnable() { seen.add("enable"); }
        };
        lifecycle.register(failing);
        lifecycle.register(recording);
        try {
            lifecycle.preInit();
            lifecycle.init();
            lifecycle.disable();
            assertEquals(Phase.DISABLED, lifecycle.currentPhase());
            lifecycle.enable();
            assertEquals(Phase.ENABLED, lifecycle.currentPhase());
        } finally {
            lifecycle.unregister(failing);
            lifecycle.unregister(recording);
            Hero.eventBus().unregister(LifecycleEvent.class, listener);
        }
        assertEquals(List.of("event PRE_INIT", "preInit", "init", "event INIT",
            "event DISABLE", "disable second", "disable first", "enable", "event ENABLE"), seen);
    }
}
