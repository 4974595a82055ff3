/*
 * Tracks reputation per user: a running score in an AtomicInteger and a list of every change.
 * addReputation and deductReputation follow the same path. Each creates the score and history
 * entries on first use, applies the signed delta, and logs the resulting score. Readers return the
 * current score, a ranking of users, or the history as text.
 */
package com.mivetix.core.governance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class ReputationService {

    private static final Logger log = LoggerFactory.getLogger(ReputationService.class);
    private final ConcurrentHashMap<String, AtomicInteger> reputations = new ConcurrentHashMap<>();
    /**
     * Each entry records the signed delta and the score right after it was applied.
     */
    private final ConcurrentHashMap<String, List<ReputationChange>> history = new ConcurrentHashMap<>();

    private record ReputationChange(int delta, int newScore, long timestamp) {
    }

    public int getReputationScore(String userId) {
        // getOrDefault does not insert, so looking up an unknown user returns 0 and leaves the map
        // unchanged.
        return reputations.getOrDefault(userId, new AtomicInteger(0)).get();
    }

    public int addReputation(String userId, int points) {
        AtomicInteger score = reputations.computeIfAbsent(userId, k -> new AtomicInteger(0));
        int newScore = score.addAndGet(points);
        history.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(new ReputationChange(points, newScore, System.currentTimeMillis()));
        log.info("Added {} reputation to user {}", points, userId);
        return newScore;
    }

    public int deductReputation(String userId, int points) {
        // The score may go below zero: a user at 1 who loses 3 ends at -2.
        AtomicInteger score = reputations.computeIfAbsent(userId, k -> new AtomicInteger(0));
        int newScore = score.addAndGet(-points);
        history.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(new ReputationChange(-points, newScore, System.currentTimeMillis()));
        log.info("Deducted {} reputation from user {}", points, userId);
        return newScore;
    }

    /**
     * Sorts users by current score, highest first, and returns "user:score" strings; the order of
     * tied scores is not fixed. For example, scores a=3 and b=5 with limit 1 give ["b:5"]. A
     * negative limit makes Stream.limit throw.
     */
    public List<String> getTopContributors(int limit) {
        return reputations.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<String, AtomicInteger> e) -> e.getValue().get(), Comparator.reverseOrder()))
                .limit(limit)
                .map(e -> e.getKey() + ":" + e.getValue().get())
                .collect(Collectors.toList());
    }

    /**
     * An unknown user gets an empty immutable list. Each change becomes text such as "+1->1" or
     * "-3->-2", and a delta of zero shows as "+0".
     */
    public List<String> getReputationHistory(String userId) {
        List<ReputationChange> hist = history.get(userId);
        if (hist == null) {
            return List.of();
        }
        return hist.stream()
                .map(h -> (h.delta >= 0 ? "+" : "") + h.delta + "->" + h.newScore)
                .collect(Collectors.toList());
    }
}
