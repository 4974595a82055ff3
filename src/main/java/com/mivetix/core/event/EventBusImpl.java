/*
 * Dispatches events to listeners registered for the event's exact runtime class. Each registration
 * pairs a priority with a consumer and goes into a per-class list in one shared map. post sorts
 * that list by priority ordinal and calls each consumer in turn, printing any listener exception
 * to stderr and continuing. The one-argument post skips some listeners once an event is cancelled,
 * while the two-argument post drops all listeners ranked after a given priority.
 */
package com.mivetix.core.event;

import com.mivetix.api.event.Event;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.event.EventPriority;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBusImpl implements EventBus {

    /**
     * Keys are exact classes: post looks up event.getClass(), so a listener registered for a
     * supertype never sees subclass events. Copy-on-write lists let post iterate while others
     * register or unregister.
     */
    private final Map<Class<?>, List<RegisteredListener<?>>> listeners = new ConcurrentHashMap<>();

    public <T extends Event> void register(Class<T> type, EventPriority priority, Consumer<T> listener) {
        listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>())
            .add(new RegisteredListener<>(priority, listener));
    }

    public <T extends Event> void register(Class<T> type, Consumer<T> listener) {
        register(type, EventPriority.NORMAL, listener);
    }

    public <T extends Event> void unregister(Class<T> type, Consumer<T> listener) {
        List<RegisteredListener<?>> list = listeners.get(type);
        if (list != null) {
            // Matches by reference, so the caller must pass the same Consumer instance it
            // registered; an equal but newly created lambda removes nothing.
            list.removeIf(reg -> reg.listener() == listener);
            // Drops emptied lists so the map holds no entries without listeners.
            if (list.isEmpty()) listeners.remove(type);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> T post(T event) {
        Class<?> eventType = event.getClass();
        List<RegisteredListener<?>> list = listeners.get(eventType);
        if (list == null) return event;

        // Ascending ordinal means constants declared earlier in EventPriority run first; the
        // stable sort keeps registration order among equal priorities.
        list.stream()
            .sorted((a, b) -> Integer.compare(a.priority().ordinal(), b.priority().ordinal()))
            .forEach(reg -> {
                // After a cancellable event is cancelled, listeners ranked after NORMAL are
                // skipped, while those at NORMAL or earlier still run.
                if (event.isCancellable() && event.isCancelled() && reg.priority().ordinal() > EventPriority.NORMAL.ordinal()) {
                    return;
                }
                try {
                    Consumer<T> consumer = (Consumer<T>) reg.listener();
                    consumer.accept(event);
                } catch (Exception e) {
                    // Only the message is printed, and dispatch carries on; Errors are not caught.
                    System.err.println("Exception in event handler for " + eventType.getSimpleName() + ": " + e.getMessage());
                }
            });

        return event;
    }

    public <T extends Event> T post(T event, EventPriority minPriority) {
        Class<?> eventType = event.getClass();
        List<RegisteredListener<?>> list = listeners.get(eventType);
        if (list == null) return event;

        list.stream()
            .filter(reg -> reg.priority().ordinal() <= minPriority.ordinal())
            .sorted((a, b) -> Integer.compare(a.priority().ordinal(), b.priority().ordinal()))
            .forEach(reg -> {
                try {
                    @SuppressWarnings("unchecked")
                    Consumer<T> consumer = (Consumer<T>) reg.listener();
                    consumer.accept(event);
                } catch (Exception e) {
                    System.err.println("Exception in event handler for " + eventType.getSimpleName() + ": " + e.getMessage());
                }
            });

        return event;
    }

    public void clear() {
        listeners.clear();
    }

    public int listenerCount() {
        return listeners.values().stream().mapToInt(List::size).sum();
    }

    private record RegisteredListener<T>(EventPriority priority, Consumer<T> listener) {}
}
