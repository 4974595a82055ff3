/*
 * Times named scopes: startProfiling records a nanosecond start per scope, stopProfiling turns it
 * into a ProfileResult kept by scope, and the profiling flag stays true while any scope is open.
 */
package com.mivetix.core.ios;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Performance profiler for iOS platform.
 * Supports profiling sessions with scoped timing, result retrieval, and cleanup.
 */
public class PerformanceProfiler {
    private final ConcurrentHashMap<String, Long> activeProfiles = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ProfileResult> results = new ConcurrentHashMap<>();
    private final AtomicBoolean profiling = new AtomicBoolean(false);

    public void startProfiling(String scope) {
        if (scope == null) return;
        // Starting a scope that is already open restarts its timer.
        activeProfiles.put(scope, System.nanoTime());
        profiling.set(true);
    }

    public ProfileResult stopProfiling(String scope) {
        if (scope == null) return null;
        Long start = activeProfiles.remove(scope);
        if (start == null) return null;
        long durationNs = System.nanoTime() - start;
        // Integer division truncates, so 1,999,999 ns reports 1 ms and any run under a millisecond
        // reports 0.
        long durationMs = durationNs / 1_000_000;
        ProfileResult result = new ProfileResult(scope, durationMs, "default", Map.of());
        results.put(scope, result);
        // Another scope still open keeps the flag true; only the last stop clears it.
        if (activeProfiles.isEmpty()) {
            profiling.set(false);
        }
        return result;
    }

    public ProfileResult getResults(String scope) {
        if (scope == null) return null;
        return results.get(scope);
    }

    public void clearResults() {
        results.clear();
        activeProfiles.clear();
        profiling.set(false);
    }

    public boolean isProfiling() {
        return profiling.get();
    }
}
