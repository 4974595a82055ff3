/*
 * Counts impressions, clicks and conversions per ad id, plus impressions per placement id, in
 * concurrent maps of atomic counters, and derives click-through rate and a ranking by impressions
 * from them. Counters are created on first use through computeIfAbsent, so concurrent callers
 * share one counter per key.
 */
package com.mivetix.core.ads;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class AnalyticsManager {

    private final ConcurrentMap<String, AtomicLong> impressions = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, AtomicLong> clicks = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, AtomicLong> conversions = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, AtomicLong> placementImpressions = new ConcurrentHashMap<>();

    public void recordImpression(String adId, String placementId) {
        if (adId == null) return;
        // A null placement still counts the ad impression but skips the per-placement tally.
        impressions.computeIfAbsent(adId, k -> new AtomicLong()).incrementAndGet();
        if (placementId != null) {
            placementImpressions.computeIfAbsent(placementId, k -> new AtomicLong()).incrementAndGet();
        }
    }

    public void recordClick(String adId, String userId) {
        if (adId == null) return;
        clicks.computeIfAbsent(adId, k -> new AtomicLong()).incrementAndGet();
    }

    public void recordConversion(String adId) {
        if (adId == null) return;
        conversions.computeIfAbsent(adId, k -> new AtomicLong()).incrementAndGet();
    }

    /**
     * Unknown ids read as 0 rather than null.
     */
    public long getImpressions(String adId) {
        AtomicLong count = impressions.get(adId);
        return count == null ? 0 : count.get();
    }

    public long getClicks(String adId) {
        AtomicLong count = clicks.get(adId);
        return count == null ? 0 : count.get();
    }

    /**
     * Clicks divided by impressions, e.g. 3 clicks over 12 impressions gives 0.25; zero
     * impressions returns 0.0 to avoid division by zero, even when clicks exist.
     */
    public double getCTR(String adId) {
        long imp = getImpressions(adId);
        long clk = getClicks(adId);
        if (imp == 0) return 0.0;
        return (double) clk / imp;
    }

    /**
     * Ad ids sorted by impression count, highest first, cut to limit entries; ties come out in no
     * fixed order, and a negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<String> topPerformers(int limit) {
        return impressions.entrySet().stream()
                .sorted(Map.Entry.<String, AtomicLong>comparingByValue(
                        Comparator.comparingLong(AtomicLong::get)).reversed())
                .limit(limit)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
