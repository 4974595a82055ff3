/*
 * Holds one reward definition per ad id and tracks, per user, which ad rewards were claimed and
 * which are still pending. A claim succeeds once per user and ad, with the check and insert made
 * under the lock of that user's claimed list.
 */
package com.mivetix.core.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RewardManager {

    private final ConcurrentMap<String, AdReward> rewards = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> claimedRewards = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> pendingRewards = new ConcurrentHashMap<>();

    /**
     * A later call for the same ad replaces the earlier reward.
     */
    public void setReward(String adId, String type, double value) {
        if (adId == null || type == null) return;
        rewards.put(adId, new AdReward(type, value, "Reward for ad " + adId));
    }

    public AdReward getReward(String adId) {
        return rewards.get(adId);
    }

    public boolean claimReward(String userId, String adId) {
        if (userId == null || adId == null) return false;
        AdReward reward = rewards.get(adId);
        if (reward == null) return false;
        // computeIfAbsent returns one shared list per user, so synchronizing on it serializes that
        // user's claims and two concurrent claims of the same ad cannot both pass.
        List<String> claimed = claimedRewards.computeIfAbsent(userId, k -> new ArrayList<>());
        synchronized (claimed) {
            if (claimed.contains(adId)) return false;
            claimed.add(adId);
        }
        // Removes one pending occurrence of the ad if present; a user with no pending list gets an
        // empty one created.
        pendingRewards.computeIfAbsent(userId, k -> new ArrayList<>()).remove(adId);
        return true;
    }

    public List<String> getClaimedRewards(String userId) {
        List<String> claimed = claimedRewards.get(userId);
        return claimed == null ? List.of() : List.copyOf(claimed);
    }

    public List<String> pendingRewards(String userId) {
        List<String> pending = pendingRewards.get(userId);
        return pending == null ? List.of() : List.copyOf(pending);
    }

    /**
     * Duplicates are kept, and a null user id makes ConcurrentHashMap throw NullPointerException.
     */
    public void addPendingReward(String userId, String adId) {
        pendingRewards.computeIfAbsent(userId, k -> new ArrayList<>()).add(adId);
    }
}
