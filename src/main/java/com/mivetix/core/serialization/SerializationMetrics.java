/*
 * Keeps running serialization counters in atomics so any thread can record without locking. A
 * serialization adds to the count, the byte total and a per-format tally keyed by the format's
 * enum name; deserializations, failures and migration nanoseconds have their own counters. Each
 * getter reads one counter on its own, so values read during concurrent updates can come from
 * different moments. reset zeroes each counter and drops every per-format tally.
 */
package com.mivetix.core.serialization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SerializationMetrics {

    private final AtomicLong totalSerializations = new AtomicLong(0);
    private final AtomicLong totalDeserializations = new AtomicLong(0);
    private final AtomicLong totalBytesSerialized = new AtomicLong(0);
    private final AtomicLong totalBytesDeserialized = new AtomicLong(0);
    private final AtomicLong failedSerializations = new AtomicLong(0);
    private final AtomicLong totalMigrationTimeNanos = new AtomicLong(0);
    private final Map<String, AtomicLong> formatSerializationCounts = new ConcurrentHashMap<>();

    public void recordSerialization(SerializationFormat format, long bytes) {
        totalSerializations.incrementAndGet();
        totalBytesSerialized.addAndGet(bytes);
        // computeIfAbsent on a ConcurrentHashMap creates each format's counter atomically, so two
        // first-time recorders share one AtomicLong and neither increment is lost.
        formatSerializationCounts.computeIfAbsent(format.name(), k -> new AtomicLong(0)).incrementAndGet();
    }

    public void recordDeserialization(long bytes) {
        totalDeserializations.incrementAndGet();
        totalBytesDeserialized.addAndGet(bytes);
    }

    public void recordFailure() {
        failedSerializations.incrementAndGet();
    }

    public void recordMigrationTime(long nanos) {
        totalMigrationTimeNanos.addAndGet(nanos);
    }

    public long totalSerializations() { return totalSerializations.get(); }
    public long totalDeserializations() { return totalDeserializations.get(); }
    public long totalBytesSerialized() { return totalBytesSerialized.get(); }
    public long totalBytesDeserialized() { return totalBytesDeserialized.get(); }
    public long failedSerializations() { return failedSerializations.get(); }
    public long totalMigrationTimeNanos() { return totalMigrationTimeNanos.get(); }

    public Map<String, Long> formatSerializationCounts() {
        // Copies the current values into a fresh map, giving callers a plain Long snapshot that
        // cannot change the live counters.
        Map<String, Long> result = new ConcurrentHashMap<>();
        formatSerializationCounts.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public void reset() {
        totalSerializations.set(0);
        totalDeserializations.set(0);
        totalBytesSerialized.set(0);
        totalBytesDeserialized.set(0);
        failedSerializations.set(0);
        totalMigrationTimeNanos.set(0);
        formatSerializationCounts.clear();
    }
}
