/*
 * Stores user feedback in memory as per-experiment lists and clamps each rating to 1..5 on entry.
 * Reads copy or aggregate those lists: per experiment, as an average, or newest first across all
 * experiments.
 */
package com.mivetix.core.experimentallab;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FeedbackCollector {

    private static final Logger log = LoggerFactory.getLogger(FeedbackCollector.class);

    private final Map<String, List<FeedbackRecord>> feedback;

    public FeedbackCollector() {
        this.feedback = new ConcurrentHashMap<>();
    }

    public FeedbackRecord recordFeedback(String experimentId, String userId, int rating, String comments) {
        String id = UUID.randomUUID().toString();
        // Out-of-range ratings are pulled to the nearest bound, e.g. 0 becomes 1 and 9 becomes 5.
        int clampedRating = Math.max(1, Math.min(5, rating));
        FeedbackRecord record = new FeedbackRecord(id, experimentId, userId, clampedRating, comments, Instant.now());
        // The list for an experiment is created on its first feedback and appended to afterwards,
        // so entries stay in arrival order.
        feedback.computeIfAbsent(experimentId, k -> new ArrayList<>()).add(record);
        log.debug("Feedback recorded for {} by user {}: rating {}", experimentId, userId, clampedRating);
        return record;
    }

    public List<FeedbackRecord> getFeedback(String experimentId) {
        return List.copyOf(feedback.getOrDefault(experimentId, List.of()));
    }

    /**
     * Returns 0.0 when there is no feedback; ratings 2 and 5, for example, average to 3.5.
     */
    public double getAverageRating(String experimentId) {
        List<FeedbackRecord> records = feedback.get(experimentId);
        if (records == null || records.isEmpty()) return 0.0;
        return records.stream().mapToInt(FeedbackRecord::rating).average().orElse(0.0);
    }

    public List<FeedbackRecord> getExperimentFeedback(String experimentId) {
        return getFeedback(experimentId);
    }

    /**
     * Merges every experiment's feedback, sorts it by creation time newest first and keeps at most
     * limit entries; a negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<FeedbackRecord> getRecentFeedback(int limit) {
        return feedback.values().stream()
            .flatMap(Collection::stream)
            .sorted((a, b) -> b.createdAt().compareTo(a.createdAt()))
            .limit(limit)
            .toList();
    }
}
