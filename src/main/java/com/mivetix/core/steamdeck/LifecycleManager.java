/*
 * Tracks the lifecycle as an enum state plus a separate active flag, starting SUSPENDED and
 * inactive. Each callback sets both, so isActive is true only after onResume and until the next
 * onSuspend or onShutdown.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LifecycleManager {
    private static final Logger log = LoggerFactory.getLogger(LifecycleManager.class);

    public enum State { SUSPENDED, ACTIVE, SHUTDOWN }

    private final AtomicReference<State> state = new AtomicReference<>(State.SUSPENDED);
    private final AtomicBoolean active = new AtomicBoolean(false);

    public void onResume() {
        // State and flag are two separate atomic writes, so a concurrent reader can briefly see
        // them disagree.
        state.set(State.ACTIVE);
        active.set(true);
        log.debug("onResume");
    }

    public void onSuspend() {
        state.set(State.SUSPENDED);
        active.set(false);
        log.debug("onSuspend");
    }

    public void onShutdown() {
        state.set(State.SHUTDOWN);
        active.set(false);
        log.debug("onShutdown");
    }

    public String getState() {
        return state.get().name();
    }

    public boolean isActive() {
        return active.get();
    }
}
