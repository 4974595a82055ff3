/*
 * Stores player reviews per plugin in memory and derives per-plugin averages and a grand total.
 * Each addReview appends a new record, so one player may hold several reviews of the same plugin.
 * getPlayerReview returns the earliest of them, and removeReview deletes all of them.
 */
package com.mivetix.core.pluginmarketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin reviews and ratings.
 */
public class ReviewManager {

    private static final Logger log = LoggerFactory.getLogger(ReviewManager.class);

    public record PluginReview(
        String id,
        String pluginId,
        String playerId,
        int rating,
        String comment,
        long timestamp
    ) {}

    private final Map<String, List<PluginReview>> reviewsByPlugin = new ConcurrentHashMap<>();

    public boolean addReview(String pluginId, String playerId, int rating, String comment) {
        // Null ids and ratings outside 1 to 5 are rejected with false. The plugin id is not
        // checked against any catalog.
        if (pluginId == null || playerId == null || rating < 1 || rating > 5) return false;
        // The review id is the first 8 characters of a random UUID, which is its first
        // hyphen-delimited group.
        String id = UUID.randomUUID().toString().substring(0, 8);
        // A null comment is stored as empty text.
        PluginReview review = new PluginReview(id, pluginId, playerId, rating, comment == null ? "" : comment, Instant.now().toEpochMilli());
        reviewsByPlugin.computeIfAbsent(pluginId, k -> new ArrayList<>()).add(review);
        log.info("Review added for plugin {} by {}", pluginId, playerId);
        return true;
    }

    public List<PluginReview> getReviews(String pluginId) {
        List<PluginReview> reviews = reviewsByPlugin.get(pluginId);
        return reviews == null ? List.of() : List.copyOf(reviews);
    }

    public double getAverageRating(String pluginId) {
        List<PluginReview> reviews = reviewsByPlugin.get(pluginId);
        if (reviews == null || reviews.isEmpty()) return 0.0;
        // Example: ratings 5, 4 and 3 average to 4.0. A plugin with no reviews gives 0.0.
        return reviews.stream().mapToInt(PluginReview::rating).average().orElse(0.0);
    }

    public PluginReview getPlayerReview(String pluginId, String playerId) {
        List<PluginReview> reviews = reviewsByPlugin.get(pluginId);
        if (reviews == null) return null;
        for (PluginReview review : reviews) {
            // Returns the first match in insertion order.
            if (review.playerId().equals(playerId)) return review;
        }
        return null;
    }

    public boolean removeReview(String pluginId, String playerId) {
        List<PluginReview> reviews = reviewsByPlugin.get(pluginId);
        if (reviews == null) return false;
        // removeIf deletes every review by this player on the plugin. An emptied list stays in the
        // map.
        boolean removed = reviews.removeIf(r -> r.playerId().equals(playerId));
        if (removed) {
            log.info("Review removed for plugin {} by {}", pluginId, playerId);
        }
        return removed;
    }

    public int totalReviews() {
        // Sums the list sizes across all plugins.
        return reviewsByPlugin.values().stream().mapToInt(List::size).sum();
    }
}
