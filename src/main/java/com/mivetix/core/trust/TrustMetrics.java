/*
 * Aggregates trust statistics: a running sum and count for averaging trust scores, plus per-label
 * counters for verification and risk levels. The accessors copy the counters into plain HashMaps,
 * and snapshot combines the three views into one record.
 */
package com.mivetix.core.trust;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TrustMetrics {
    private static final Logger log = LoggerFactory.getLogger(TrustMetrics.class);

    public record TrustMetricsSnapshot(double averageTrustScore,
                                        Map<String, Long> verificationLevelCounts,
                                        Map<String, Long> riskLevelCounts) {}

    /**
     * Sum and count are kept in separate atomics, and averageTrustScore divides one by the other.
     */
    private final AtomicLong totalScore = new AtomicLong();
    private final AtomicLong scoreCount = new AtomicLong();
    private final ConcurrentHashMap<String, AtomicLong> verificationLevels = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AtomicLong> riskLevels = new ConcurrentHashMap<>();

    /**
     * Accepts any int; TrustManager passes values already clamped to 0..100.
     */
    public void recordTrustScore(int score) {
        totalScore.addAndGet(score);
        scoreCount.incrementAndGet();
    }

    public void recordVerificationLevel(String level) {
        if (level == null) {
            return;
        }
        verificationLevels.computeIfAbsent(level, k -> new AtomicLong()).incrementAndGet();
    }

    public void recordRiskLevel(String level) {
        if (level == null) {
            return;
        }
        riskLevels.computeIfAbsent(level, k -> new AtomicLong()).incrementAndGet();
    }

    public double averageTrustScore() {
        long count = scoreCount.get();
        // Returns 0.0 before any score is recorded instead of dividing by zero; for example,
        // scores 20 and 70 give 45.0.
        return count == 0 ? 0.0 : (double) totalScore.get() / count;
    }

    /**
     * Copies the current counts, so later increments do not show up in the returned map.
     */
    public Map<String, Long> verificationLevelCounts() {
        Map<String, Long> result = new HashMap<>();
        verificationLevels.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public Map<String, Long> riskLevelCounts() {
        Map<String, Long> result = new HashMap<>();
        riskLevels.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public TrustMetricsSnapshot snapshot() {
        return new TrustMetricsSnapshot(averageTrustScore(), verificationLevelCounts(), riskLevelCounts());
    }
}
