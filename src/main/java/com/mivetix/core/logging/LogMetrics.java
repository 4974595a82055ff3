/*
 * Counts log events per level and per subsystem name with atomic counters in concurrent maps.
 * Level counters all exist from construction, and subsystem counters appear on first use.
 */
package com.mivetix.core.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class LogMetrics {
    private final Map<LogLevel, AtomicLong> counters = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> subsystemCounters = new ConcurrentHashMap<>();

    public LogMetrics() {
        // Pre-filling every level means increment never finds a missing counter.
        for (LogLevel level : LogLevel.values()) {
            counters.put(level, new AtomicLong());
        }
    }

    public void increment(LogLevel level) {
        counters.get(level).incrementAndGet();
    }

    public void incrementSubsystem(String subsystem) {
        subsystemCounters.computeIfAbsent(subsystem, k -> new AtomicLong()).incrementAndGet();
    }

    public long count(LogLevel level) {
        // An unknown level yields zero without adding a counter to the map.
        return counters.getOrDefault(level, new AtomicLong()).get();
    }

    public long total() {
        // Sums the per-level counters only; subsystem counts are not included.
        return counters.values().stream().mapToLong(AtomicLong::get).sum();
    }

    public long subsystemCount(String subsystem) {
        return subsystemCounters.getOrDefault(subsystem, new AtomicLong()).get();
    }

    public Map<String, Long> subsystemCounts() {
        // Copies current values, so later increments do not show up in the returned map.
        Map<String, Long> result = new ConcurrentHashMap<>();
        subsystemCounters.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }
}
