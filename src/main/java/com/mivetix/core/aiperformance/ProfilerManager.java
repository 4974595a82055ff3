/*
 * Takes JVM heap and processor snapshots on demand and keeps each sample in memory, keyed by its
 * millisecond timestamp, so the newest can be retrieved later.
 */
package com.mivetix.core.aiperformance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfilerManager {
    private static final Logger log = LoggerFactory.getLogger(ProfilerManager.class);
    private final Map<String, ProfileSample> samples = new ConcurrentHashMap<>();

    public record ProfileSample(long timestamp, long usedMemory, long maxMemory, int availableProcessors, long memoryFreePercent) {}

    public ProfileSample profile() {
        long free = Runtime.getRuntime().freeMemory();
        long total = Runtime.getRuntime().totalMemory();
        long max = Runtime.getRuntime().maxMemory();
        int processors = Runtime.getRuntime().availableProcessors();
        // Used memory is total minus free. The free percentage is relative to the current total
        // heap, not the maximum, and truncates: 256 MiB free of 1024 MiB total gives 25. Math.max
        // avoids division by zero.
        ProfileSample sample = new ProfileSample(System.currentTimeMillis(), total - free, max, processors, (free * 100) / Math.max(total, 1));
        // Two samples taken in the same millisecond share a key, so the later one replaces the
        // earlier.
        samples.put(String.valueOf(sample.timestamp()), sample);
        log.info("Profile sample taken: {} MB used", (total - free) / (1024 * 1024));
        return sample;
    }

    public ProfileSample lastSample() {
        // Returns the sample with the greatest timestamp, or null before the first profile call.
        return samples.values().stream()
                .reduce((a, b) -> a.timestamp() > b.timestamp() ? a : b)
                .orElse(null);
    }
}
