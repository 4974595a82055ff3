/*
 * Tracks a single lifecycle state that the callback methods set directly. AndroidPlatformService
 * calls them in create, start, resume order and later pause, stop, destroy order.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class LifecycleCoordinator {

    private static final Logger log = LoggerFactory.getLogger(LifecycleCoordinator.class);

    public enum State { CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    /**
     * Starts at CREATED even before onCreate is called.
     */
    private State state = State.CREATED;

    /**
     * No transition is checked, so every callback is accepted in any order and repeats are
     * allowed.
     */
    public void onCreate() { state = State.CREATED; log.debug("onCreate"); }

    public void onStart() { state = State.STARTED; log.debug("onStart"); }

    public void onResume() { state = State.RESUMED; log.debug("onResume"); }

    public void onPause() { state = State.PAUSED; log.debug("onPause"); }

    public void onStop() { state = State.STOPPED; log.debug("onStop"); }

    public void onDestroy() { state = State.DESTROYED; log.debug("onDestroy"); }

    public String getState() { return state.name(); }

    /**
     * Only RESUMED counts; STARTED and PAUSED both report false.
     */
    public boolean isForeground() { return state == State.RESUMED; }
}
