package com.mivetix.api.event;

/** An event posted on the {@link EventBus}; not cancellable unless it says so. */
public interface Event {
    default boolean isCancellable() { return false; }

    default boolean isCancelled() { return false; }
}
