/*
 * Counts impressions per user and ad in a nested concurrent map and answers whether another
 * impression stays under a caller-supplied cap. Counts only grow until resetDaily clears a user.
 */
package com.mivetix.core.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FrequencyManager {

    private final ConcurrentMap<String, ConcurrentMap<String, Integer>> impressions = new ConcurrentHashMap<>();

    public void recordImpression(String adId, String userId) {
        if (adId == null || userId == null) return;
        // merge starts a new pair at 1 and otherwise adds one atomically.
        impressions.computeIfAbsent(userId, k -> new ConcurrentHashMap<>())
                .merge(adId, 1, Integer::sum);
    }

    public int getImpressionCount(String adId, String userId) {
        if (adId == null || userId == null) return 0;
        Map<String, Integer> userImps = impressions.get(userId);
        if (userImps == null) return 0;
        return userImps.getOrDefault(adId, 0);
    }

    /**
     * Allowed while the count is below the cap, e.g. with maxPerDay 3 a count of 3 returns false;
     * a cap of 0 or less always refuses.
     */
    public boolean canShow(String adId, String userId, int maxPerDay) {
        if (adId == null || userId == null) return false;
        int count = getImpressionCount(adId, userId);
        return count < maxPerDay;
    }

    public void resetDaily(String userId) {
        if (userId == null) return;
        impressions.remove(userId);
    }

    /**
     * Returns an immutable snapshot of the user's per-ad counts.
     */
    public Map<String, Integer> getCaps(String userId) {
        Map<String, Integer> userImps = impressions.get(userId);
        return userImps == null ? Map.of() : Map.copyOf(userImps);
    }
}
