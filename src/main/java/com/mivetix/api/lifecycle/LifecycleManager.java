/*
 * Declares the driver of the lifecycle: adding and removing participants, one call per phase step,
 * the current Phase, and the event bus it uses.
 */
package com.mivetix.api.lifecycle;

import com.mivetix.api.event.EventBus;

/** Drives the lifecycle phases. */
public interface LifecycleManager {
    void register(Lifecycle lifecycle);

    void unregister(Lifecycle lifecycle);

    void preInit();

    void init();

    void postInit();

    void enable();

    void disable();

    void shutdown();

    Phase currentPhase();

    EventBus eventBus();
}
