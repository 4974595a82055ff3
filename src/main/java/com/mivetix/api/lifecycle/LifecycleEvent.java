package com.mivetix.api.lifecycle;

import com.mivetix.api.event.Event;

/** Posted on the event bus at each lifecycle step. */
public record LifecycleEvent(Phase phase) implements Event {
    /** The step that was taken. */
    public enum Phase { PRE_INIT, INIT, POST_INIT, ENABLE, DISABLE, SHUTDOWN }
}
