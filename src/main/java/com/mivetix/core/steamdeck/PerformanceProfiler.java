/*
 * Times named sections. startProfile records a nanoTime start for each category, and endProfile
 * removes that start, computes the elapsed time and appends a ProfileData to the history. Starting
 * the same category twice overwrites the first start.
 */
package com.mivetix.core.steamdeck;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class PerformanceProfiler {
    private final ConcurrentHashMap<String, Long> activeProfiles = new ConcurrentHashMap<>();
    private final List<ProfileData> profiles = new CopyOnWriteArrayList<>();
    private final AtomicReference<Double> averageFps = new AtomicReference<>(60.0);

    public void startProfile(String category) {
        if (category == null) return;
        activeProfiles.put(category, System.nanoTime());
    }

    public ProfileData endProfile(String category) {
        if (category == null) return null;
        Long start = activeProfiles.remove(category);
        // Ending a category that has no active start returns null and records nothing.
        if (start == null) return null;
        long durationNs = System.nanoTime() - start;
        long durationMs = durationNs / 1_000_000;
        // The duration is treated as one frame, so 25 ms gives 1000.0 / 25 = 40.0. Any run under 1
        // ms truncates to 0 ms, and the fixed 60.0 is used instead of dividing by zero.
        double fps = durationMs > 0 ? 1000.0 / durationMs : 60.0;
        ProfileData data = new ProfileData(category, durationMs, fps, 1024);
        profiles.add(data);
        return data;
    }

    public List<ProfileData> getProfiles() {
        return List.copyOf(profiles);
    }

    public void clearProfiles() {
        profiles.clear();
        activeProfiles.clear();
    }

    public double getAverageFps() {
        return averageFps.get();
    }

    public void setAverageFps(double fps) {
        averageFps.set(fps);
    }
}
