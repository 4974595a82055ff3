/*
 * Holds log entries between producers and the dispatcher's worker in a lock-free queue, with a
 * separate counter against a fixed capacity. When the counter reaches capacity, offer either
 * rejects the new entry, evicts the oldest, or spins until a drain frees room, depending on the
 * overflow policy.
 */
package com.mivetix.core.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class LogBuffer {
    public enum OverflowPolicy { DROP_NEWEST, DROP_OLDEST, BLOCK }

    private final ConcurrentLinkedQueue<LogEntry> queue = new ConcurrentLinkedQueue<>();
    private final int capacity;
    private final OverflowPolicy overflowPolicy;
    /**
     * Counter kept in step with the queue; every add increments it and every poll that returns an
     * entry decrements it.
     */
    private final AtomicInteger size = new AtomicInteger();

    public LogBuffer(int capacity, OverflowPolicy overflowPolicy) {
        this.capacity = capacity;
        this.overflowPolicy = overflowPolicy;
    }

    public boolean offer(LogEntry entry) {
        if (size.get() >= capacity) {
            return switch (overflowPolicy) {
                case DROP_NEWEST -> false;
                case DROP_OLDEST -> {
                    queue.poll();
                    size.decrementAndGet();
                    // The increment runs only if the offer succeeded, because && short-circuits;
                    // the comparison with zero just turns the count into true.
                    yield queue.offer(entry) && size.incrementAndGet() >= 0;
                }
                case BLOCK -> {
                    while (size.get() >= capacity) Thread.onSpinWait();
                    yield offerInternal(entry);
                }
            };
        }
        return offerInternal(entry);
    }

    private boolean offerInternal(LogEntry entry) {
        boolean result = queue.offer(entry);
        if (result) size.incrementAndGet();
        return result;
    }

    /**
     * Polls at most max entries, stopping early when the queue is empty, so the list may be short
     * or empty.
     */
    public List<LogEntry> drainBatch(int max) {
        List<LogEntry> batch = new ArrayList<>(max);
        for (int i = 0; i < max; i++) {
            LogEntry entry = queue.poll();
            if (entry == null) break;
            batch.add(entry);
            size.decrementAndGet();
        }
        return batch;
    }

    public List<LogEntry> drainAll() {
        List<LogEntry> all = new ArrayList<>();
        LogEntry entry;
        while ((entry = queue.poll()) != null) {
            all.add(entry);
            size.decrementAndGet();
        }
        return all;
    }

    public int size() { return size.get(); }
    public int capacity() { return capacity; }
    public OverflowPolicy overflowPolicy() { return overflowPolicy; }
}
