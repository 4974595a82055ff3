/*
 * Collects counters for dropped and dispatched entries, total dispatch time, and the last reported
 * health of each sink by name. Queue size is read live from the buffer rather than stored.
 */
package com.mivetix.core.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class LogDiagnostics {
    private final AtomicLong droppedEntries = new AtomicLong();
    private final AtomicLong totalDispatched = new AtomicLong();
    private final AtomicLong totalDispatchTimeNanos = new AtomicLong();
    private final Map<String, Boolean> sinkHealth = new ConcurrentHashMap<>();
    private volatile long maxQueueSize;
    private final LogBuffer buffer;

    public LogDiagnostics(LogBuffer buffer) {
        this.buffer = buffer;
    }

    public void incrementDropped() { droppedEntries.incrementAndGet(); }
    public void incrementDispatched() { totalDispatched.incrementAndGet(); }
    public void recordDispatchTime(long nanos) { totalDispatchTimeNanos.addAndGet(nanos); }
    public void recordSinkHealth(String sinkName, boolean healthy) { sinkHealth.put(sinkName, healthy); }

    public long droppedEntries() { return droppedEntries.get(); }
    public long totalDispatched() { return totalDispatched.get(); }
    public long currentQueueSize() { return buffer.size(); }
    public long maxQueueSize() { return maxQueueSize; }

    public double averageDispatchTimeMs() {
        long total = totalDispatched.get();
        // Time is added once per batch while the count rises once per entry, so this is time per
        // entry: 4 entries over 8,000,000 ns give 2.0 ms.
        return total == 0 ? 0.0 : (double) totalDispatchTimeNanos.get() / total / 1_000_000.0;
    }

    /**
     * Returns an immutable copy, so callers see a snapshot.
     */
    public Map<String, Boolean> sinkHealth() { return Map.copyOf(sinkHealth); }
}
