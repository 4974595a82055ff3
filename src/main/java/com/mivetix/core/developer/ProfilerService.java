/*
 * Collects timing samples per named section while profiling is switched on and turns them into
 * totals and averages in milliseconds. recordSample only adds data between startProfiling and
 * stopProfiling; results and reset work at any time, and stopping keeps what was gathered.
 */
package com.mivetix.core.developer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 性能分析服务，收集和展示性能指标
 */
public class ProfilerService {
    private static final Logger log = LoggerFactory.getLogger(ProfilerService.class);

    public record ProfileResult(String section, long callCount, double totalMs, double avgMs) {}

    private final Map<String, ProfileSample> samples;
    private volatile boolean active;

    public ProfilerService() {
        this.samples = new ConcurrentHashMap<>();
        this.active = false;
    }

    public void startProfiling() {
        active = true;
        log.info("Profiler started");
    }

    public void stopProfiling() {
        active = false;
        log.info("Profiler stopped");
    }

    public boolean isActive() { return active; }

    /**
     * 记录一个采样点
     */
    public void recordSample(String section, long durationNanos) {
        if (!active) return;
        // merge on the ConcurrentHashMap combines the new sample with the section's existing one
        // atomically, summing nanoseconds and counts.
        samples.merge(section, new ProfileSample(durationNanos, 1),
            (existing, added) -> new ProfileSample(
                existing.totalDurationNanos + added.totalDurationNanos,
                existing.count + added.count));
    }

    public ProfileResult getResult(String section) {
        ProfileSample sample = samples.get(section);
        // An unseen section returns zeros instead of dividing by a zero count; stored samples
        // always have a count of at least one.
        if (sample == null) return new ProfileResult(section, 0, 0.0, 0.0);
        // For example, samples of 2,000,000 and 4,000,000 ns give count 2, totalMs 6.0 and avgMs
        // 3.0.
        double avgMs = (sample.totalDurationNanos / 1_000_000.0) / sample.count;
        double totalMs = sample.totalDurationNanos / 1_000_000.0;
        return new ProfileResult(section, sample.count, totalMs, avgMs);
    }

    public Map<String, ProfileResult> getAllResults() {
        Map<String, ProfileResult> results = new ConcurrentHashMap<>();
        samples.forEach((key, value) -> results.put(key, getResult(key)));
        return Map.copyOf(results);
    }

    public void reset() {
        samples.clear();
        log.info("Profiler data reset");
    }

    private record ProfileSample(long totalDurationNanos, long count) {}
}
