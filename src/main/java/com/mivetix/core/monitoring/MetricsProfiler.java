/*
 * Accumulates elapsed nanoseconds and completed-run counts per profile name. A start stamps the
 * clock but keeps earlier totals, and a matching end adds the elapsed time and bumps the count.
 * Averages come from those totals, and reset drops a profile entirely.
 */
package com.mivetix.core.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profiling utility for tracking execution time of operations
 * with call counts and averages.
 */
public class MetricsProfiler {

    private final Map<String, ProfileEntry> profiles = new ConcurrentHashMap<>();

    public void startProfile(String profileName) {
        ProfileEntry old = profiles.get(profileName);
        // Restarting a profile that is still running moves its start stamp forward without
        // counting the interrupted run.
        profiles.put(profileName, new ProfileEntry(System.nanoTime(), old == null ? 0 : old.totalNanos(), old == null ? 0 : old.count(), true));
    }

    public void endProfile(String profileName) {
        ProfileEntry entry = profiles.get(profileName);
        // An end with no prior start, or a second end in a row, changes nothing.
        if (entry != null && entry.running()) {
            long elapsed = System.nanoTime() - entry.startTime();
            profiles.put(profileName, new ProfileEntry(0, entry.totalNanos() + elapsed, entry.count() + 1, false));
        }
    }

    public ProfileEntry getProfile(String profileName) {
        return profiles.get(profileName);
    }

    public double getAverageMs(String profileName) {
        ProfileEntry entry = profiles.get(profileName);
        if (entry == null || entry.count() == 0) return 0.0;
        // Example: 3,000,000 ns total over 2 runs gives 1,500,000 ns per run, or 1.5 ms.
        return (entry.totalNanos() / (double) entry.count()) / 1_000_000;
    }

    public void reset(String profileName) {
        profiles.remove(profileName);
    }

    public void resetAll() {
        profiles.clear();
    }

    /** Internal profile state. */
    public record ProfileEntry(long startTime, long totalNanos, long count, boolean running) {}
}
