/*
 * Queues incoming events in arrival order and keeps a separate counter of how many are pending.
 * flush and clear both drop every queued event and reset the counter, and flush also returns how
 * many were dropped. getCollectedEvents reads from the front of the queue without removing
 * anything.
 */
package com.mivetix.core.telemetryservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects raw telemetry events.
 */
public class EventCollector {

    private static final Logger log = LoggerFactory.getLogger(EventCollector.class);

    private final ConcurrentLinkedQueue<TelemetryEvent> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger pendingCount = new AtomicInteger();

    /** Collect a single event. */
    public boolean collect(TelemetryEvent event) {
        if (event == null) { return false; }
        queue.add(event);
        // getPendingCount reads this counter in constant time, while size() on this queue walks
        // every element.
        pendingCount.incrementAndGet();
        log.debug("Collected telemetry event: {}", event.eventId());
        return true;
    }

    /** Number of pending events. */
    public int getPendingCount() { return pendingCount.get(); }

    /** Discard all pending events and return how many there were. */
    public int flush() {
        int count = queue.size();
        queue.clear();
        pendingCount.set(0);
        log.debug("Flushed {} telemetry events", count);
        return count;
    }

    /** Get collected events (for inspection). */
    public List<TelemetryEvent> getCollectedEvents(int limit) {
        var result = new java.util.ArrayList<TelemetryEvent>();
        for (var event : queue) {
            // Returns at most limit events, oldest first; a limit of 0 or less gives an empty
            // list.
            if (result.size() >= limit) { break; }
            result.add(event);
        }
        return result;
    }

    /** Clear all collected events. */
    public void clear() {
        queue.clear();
        pendingCount.set(0);
        log.info("Event collector cleared");
    }
}
