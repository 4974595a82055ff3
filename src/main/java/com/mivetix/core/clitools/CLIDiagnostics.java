/*
 * Counts executed commands per key passed in, plus a total, and counts errors separately, all in
 * atomic counters so concurrent callers need no locking. generateReport bundles the three figures
 * into a CLIReport.
 */
package com.mivetix.core.clitools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class CLIDiagnostics {
    private final AtomicLong totalCommands = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);
    private final ConcurrentMap<String, AtomicLong> commandsByModuleMap = new ConcurrentHashMap<>();

    public void recordCommandExecuted(String command) {
        totalCommands.incrementAndGet();
        // The counter for a key is created at zero on first use, so the first call for "auth"
        // leaves that key at 1.
        commandsByModuleMap.computeIfAbsent(command, k -> new AtomicLong(0)).incrementAndGet();
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
    }

    public long totalCommands() { return totalCommands.get(); }

    public Map<String, Long> commandsByModule() {
        ConcurrentMap<String, Long> result = new ConcurrentHashMap<>();
        // Copies the current values into a new map, so later increments do not show up in a map
        // already returned.
        commandsByModuleMap.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public long errorCount() { return errorCount.get(); }
    public CLIReport generateReport() { return new CLIReport(totalCommands.get(), commandsByModule(), errorCount.get()); }
}
