/*
 * Dispatches events, held as string maps, to handlers registered per event type, and keeps every
 * emitted event in an in-memory history. emit stamps the type into the map, stores it, then calls
 * that type's handlers synchronously on the caller's thread.
 */
package com.mivetix.core.launcher;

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
    private final CopyOnWriteArrayList<Map<String, String>> history = new CopyOnWriteArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();

    public void emit(String type, Map<String, String> data) {
        if (type == null) return;
        // The "type" entry is written last, so it overrides any "type" key already in data;
        // Map.copyOf rejects null keys or values with a NullPointerException.
        Map<String, String> event = data == null ? Map.of("type", type) :
            new HashMap<>(Map.copyOf(data)) {{ put("type", type); }};
        history.add(event);
        counter.incrementAndGet();
        var typeHandlers = handlers.get(type);
        if (typeHandlers != null) {
            // A handler that throws stops the remaining handlers and the log line, though by then
            // the event is already in history and counted.
            typeHandlers.forEach(h -> h.accept(event));
        }
        log.info("Event emitted: {}", type);
    }

    public void registerHandler(String eventType, Consumer<Map<String, String>> handler) {
        if (eventType == null || handler == null) return;
        handlers.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public List<Map<String, String>> getHistory(String type) {
        if (type == null) return List.of();
        return history.stream()
            .filter(e -> type.equals(e.get("type")))
            .toList();
    }

    /**
     * Registered handlers survive this call; only the history and the emitted count are reset.
     */
    public void clear() {
        history.clear();
        counter.set(0);
    }

    public int count() {
        return counter.get();
    }
}
