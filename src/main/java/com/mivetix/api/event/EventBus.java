package com.mivetix.api.event;

import java.util.function.Consumer;

/** Publish/subscribe bus; listeners are matched by the event's exact class. */
public interface EventBus {
    <T extends Event> T post(T event);

    <T extends Event> T post(T event, EventPriority minPriority);

    <T extends Event> void register(Class<T> type, EventPriority priority, Consumer<T> listener);

    <T extends Event> void register(Class<T> type, Consumer<T> listener);

    <T extends Event> void unregister(Class<T> type, Consumer<T> listener);
}
