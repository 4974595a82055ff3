/*
 * Drives registered Lifecycle callbacks through a sequence of phases and announces each phase on
 * the shared EventBus. Each phase method first records the new phase. It then calls the matching
 * hook on every registered lifecycle, logging and swallowing any Exception so one failing
 * component does not stop the rest. Startup phases run in registration order, and all but preInit
 * post their event after the hooks. The methods never check phase order, so callers must invoke
 * them in sequence, and shutdown empties the registry.
 */
package com.mivetix.core.lifecycle;

import com.mivetix.api.event.EventBus;
import com.mivetix.api.lifecycle.Lifecycle;
import com.mivetix.api.lifecycle.LifecycleEvent;
import com.mivetix.api.lifecycle.LifecycleManager;
import com.mivetix.api.lifecycle.Phase;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleManagerImpl implements LifecycleManager {
    private static final Logger log = LoggerFactory.getLogger(LifecycleManagerImpl.class);
    /**
     * A copy-on-write list lets components register or unregister while a for-each phase loop
     * runs, because that loop iterates a snapshot and cannot throw
     * ConcurrentModificationException.
     */
    private final List<Lifecycle> lifecycles = new CopyOnWriteArrayList<>();
    private final EventBus eventBus;
    /**
     * Stays CONSTRUCTED until preInit runs. Each phase method sets it before calling hooks, so a
     * hook that calls currentPhase() sees the phase it is running in.
     */
    private Phase currentPhase = Phase.CONSTRUCTED;

    public LifecycleManagerImpl(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void register(Lifecycle lifecycle) {
        // Duplicates are allowed: registering the same instance twice runs its hooks twice per
        // phase, and unregister removes only the first occurrence.
        lifecycles.add(lifecycle);
    }

    @Override
    public void unregister(Lifecycle lifecycle) {
        lifecycles.remove(lifecycle);
    }

    @Override
    public void preInit() {
        currentPhase = Phase.PRE_INIT;
        // PRE_INIT is posted before the hooks run, so listeners hear it before any component has
        // done its pre-init work. INIT, POST_INIT and ENABLE are posted only after all hooks
        // finish.
        eventBus.post(new LifecycleEvent(LifecycleEvent.Phase.PRE_INIT));
        for (Lifecycle l : lifecycles) {
            try { l.onPreInit(); } catch (Exception e) {
                log.error(e, "onPreInit failed for {}", l.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void init() {
        currentPhase = Phase.INIT;
        for (Lifecycle l : lifecycles) {
            try { l.onInit(); } catch (Exception e) {
                log.error(e, "onInit failed for {}", l.getClass().getSimpleName());
            }
        }
        eventBus.post(new LifecycleEvent(LifecycleEvent.Phase.INIT));
    }

    @Override
    public void postInit() {
        currentPhase = Phase.POST_INIT;
        for (Lifecycle l : lifecycles) {
            try { l.onPostInit(); } catch (Exception e) {
                log.error(e, "onPostInit failed for {}", l.getClass().getSimpleName());
            }
        }
        eventBus.post(new LifecycleEvent(LifecycleEvent.Phase.POST_INIT));
    }

    @Override
    public void enable() {
        currentPhase = Phase.ENABLED;
        for (Lifecycle l : lifecycles) {
            try { l.onEnable(); } catch (Exception e) {
                log.error(e, "onEnable failed for {}", l.getClass().getSimpleName());
            }
        }
        eventBus.post(new LifecycleEvent(LifecycleEvent.Phase.ENABLE));
    }

    @Override
    public void disable() {
        currentPhase = Phase.DISABLED;
        eventBus.post(new LifecycleEvent(LifecycleEvent.Phase.DISABLE));
        // Tear down in reverse registration order
        for (int i = lifecycles.size() - 1; i >= 0; i--) {
            try { lifecycles.get(i).onDisable(); } catch (Exception e) {
                log.error(e, "onDisable failed for {}", lifecycles.get(i).getClass().getSimpleName());
            }
        }
    }

    @Override
    public void shutdown() {
        currentPhase = Phase.SHUTDOWN;
        eventBus.post(new LifecycleEvent(LifecycleEvent.Phase.SHUTDOWN));
        // Tear down in reverse registration order
        for (int i = lifecycles.size() - 1; i >= 0; i--) {
            try { lifecycles.get(i).onShutdown(); } catch (Exception e) {
                log.error(e, "onShutdown failed for {}", lifecycles.get(i).getClass().getSimpleName());
            }
        }
        // After clearing, a repeated shutdown or disable only posts its event. Components must
        // register again to receive hooks.
        lifecycles.clear();
    }

    @Override
    public Phase currentPhase() { return currentPhase; }

    @Override
    public EventBus eventBus() { return eventBus; }
}
