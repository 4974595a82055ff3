/*
 * Publishes typed events as string maps. emitEvent stores each event in a history list, counts it,
 * and then calls the handlers registered for that type on the caller's thread. The history can be
 * filtered by type, and it is cleared together with the count.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class EventManager {

    private static final Logger log = LoggerFactory.getLogger(EventManager.class);
    private final ConcurrentMap<String, List<Consumer<Map<String, String>>>> handlers = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<Map<String, String>> eventHistory = new CopyOnWriteArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();

    public void emitEvent(String type, Map<String, String> data) {
        if (type == null) return;
        // The event is a copy of the data with the type added under "type"
        Map<String, String> event = data == null
                ? Map.of("type", type)
                : new HashMap<>(Map.copyOf(data)) {{ put("type", type); }};
        // When data is non-null the event is a mutable HashMap, and this same instance goes to the
        // history and to every handler, so a change made by a handler shows in the stored event. A
        // "type" key already in the data is replaced.
        eventHistory.add(event);
        counter.incrementAndGet();

        List<Consumer<Map<String, String>>> typeHandlers = handlers.get(type);
        if (typeHandlers != null) {
            // Handlers run in registration order, and one that throws stops the rest and skips the
            // log line.
            typeHandlers.forEach(h -> h.accept(event));
        }
        log.info("Event emitted: {}", type);
    }

    public void registerHandler(String eventType, Consumer<Map<String, String>> handler) {
        if (eventType == null || handler == null) return;
        // computeIfAbsent creates the list for a type once, and the copy-on-write list lets
        // handlers be added while an emit is iterating.
        handlers.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>()).add(handler);
        log.info("Handler registered for event: {}", eventType);
    }

    public List<Map<String, String>> getEventHistory(String type) {
        if (type == null) return List.of();
        return eventHistory.stream()
                .filter(e -> type.equals(e.get("type")))
                .toList();
    }

    public void clearHistory() {
        eventHistory.clear();
        counter.set(0);
    }

    public int eventCount() { return counter.get(); }
}
