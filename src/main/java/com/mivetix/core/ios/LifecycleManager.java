/*
 * Tracks the app's lifecycle as one of three states plus an active flag; each event method sets
 * both, starting from BACKGROUND and inactive. Transitions are not checked, so any event is
 * accepted from any state; for example willEnterForeground after willTerminate returns to
 * FOREGROUND.
 */
package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * iOS application lifecycle manager stub.
 * Tracks the platform lifecycle states in memory.
 * No real Apple API calls.
 */
public class LifecycleManager {
    private static final Logger log = LoggerFactory.getLogger(LifecycleManager.class);

    private final AtomicReference<State> state = new AtomicReference<>(State.BACKGROUND);
    private final AtomicBoolean active = new AtomicBoolean(false);

    public enum State {
        FOREGROUND, BACKGROUND, TERMINATED
    }

    public LifecycleManager() {}

    public void willEnterForeground() {
        state.set(State.FOREGROUND);
        active.set(true);
        log.debug("willEnterForeground", new Object[0]);
    }

    public void didEnterBackground() {
        state.set(State.BACKGROUND);
        active.set(false);
        log.debug("didEnterBackground", new Object[0]);
    }

    public void willTerminate() {
        state.set(State.TERMINATED);
        active.set(false);
        log.debug("willTerminate", new Object[0]);
    }

    /**
     * Calls the completion at once on the caller's thread with true; a null completion just skips
     * the callback.
     */
    public void performBackgroundFetch(Consumer<Boolean> completion) {
        log.debug("performBackgroundFetch", new Object[0]);
        if (completion != null) {
            completion.accept(true);
        }
    }

    public String getState() {
        // Returns the enum constant name, such as "BACKGROUND".
        return state.get().name();
    }

    public boolean isActive() {
        return active.get();
    }
}
