package com.mivetix.core.marketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages ratings and reviews for marketplace items.
 *
 * <p>Features include:
 * <ul>
 *     <li>Adding reviews with ratings (1-5 stars)</li>
 *     <li>One review per player per item enforcement</li>
 *     <li>Average rating calculation</li>
 *     <li>Player-specific review lookup</li>
 *     <li>Review removal</li>
 *     <li>Total review count</li>
 * </ul>
 */
public class ReviewManager {


    private static final Logger log = LoggerFactory.getLogger(ReviewManager.class);


    /**
     * Immutable record representing a review.
     *
     * @param id the unique review identifier.
     * @param itemId the reviewed item ID.
     * @param playerId the reviewing player's ID.
     * @param rating the rating (1-5 stars).
     * @param comment the review comment.
     * @param timestamp the submission time.
     */
    public record Review(String id, String itemId, String playerId, int rating, String comment, long timestamp) {}


    private final ConcurrentMap<String, List<Review>> itemReviews = new ConcurrentHashMap<>();
    private int totalReviews = 0;

    /**
     * Add a review for an item. Returns false if the player has already
     * reviewed this item. Rating must be between 1 and 5.
     *
     * @param itemId the unique identifier of the reviewed item.
     * @param playerId the reviewing player's ID.
     * @param rating the rating (1-5 stars).
     * @param comment the review comment.
     * @return {@code true} if the review was added successfully.
     */
    public boolean addReview(String itemId, String playerId, int rating, String comment) {
        if (itemId == null || playerId == null || rating < 1 || rating > 5) {
            return false;
        }
        List<Review> reviews = itemReviews.computeIfAbsent(itemId, k -> new ArrayList<>());
        Optional<Review> existing = reviews.stream()
                .filter(r -> playerId.equals(r.playerId()))
                .findFirst();
        if (existing.isPresent()) {
            return false;
        }
        Review review = new Review(UUID.randomUUID().toString(), itemId, playerId,
                rating, comment != null ? comment : "", System.currentTimeMillis());
        reviews.add(review);
        totalReviews++;
        log.info("Review added for item {} by player {} with rating {}", itemId, playerId, rating);
        return true;
    }

    /**
     * Return all reviews for an item.
     *
     * @param itemId the unique identifier of the item.
     * @return a list of reviews for the item.
     */
    public List<Review> getReviews(String itemId) {
        if (itemId == null) {
            return List.of();
        }
        List<Review> reviews = itemReviews.get(itemId);
        if (reviews == null) {
            return List.of();
        }
        return List.copyOf(reviews);
    }

    /**
     * Calculate the average rating for an item.
     *
     * @param itemId the unique identifier of the item.
     * @return the average rating, or 0.0 if no reviews exist.
     */
    public double getAverageRating(String itemId) {
        if (itemId == null) {
            return 0.0;
        }
        List<Review> reviews = itemReviews.get(itemId);
        if (reviews == null || reviews.isEmpty()) {
            return 0.0;
        }
        return reviews.stream()
                .mapToInt(Review::rating)
                .average()
                .orElse(0.0);
    }

    /**
     * Get a player's review for a specific item.
     *
     * @param itemId the unique identifier of the item.
     * @param playerId the player's unique identifier.
     * @return the player's review, or {@code null} if none exists.
     */
    public Review getPlayerReview(String itemId, String playerId) {
        if (itemId == null || playerId == null) {
            return null;
        }
        List<Review> reviews = itemReviews.get(itemId);
        if (reviews == null) {
            return null;
        }
        return reviews.stream()
                .filter(r -> playerId.equals(r.playerId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Remove a player's review from an item.
     *
     * @param itemId the unique identifier of the item.
     * @param playerId the player's unique identifier.
     * @return {@code true} if the review was removed.
     */
    public boolean removeReview(String itemId, String playerId) {
        if (itemId == null || playerId == null) {
            return false;
        }
        List<Review> reviews = itemReviews.get(itemId);
        if (reviews == null) {
            return false;
        }
        boolean removed = reviews.removeIf(r -> playerId.equals(r.playerId()));
        if (removed) {
            totalReviews--;
            log.info("Review removed for item {} by player {}", itemId, playerId);
        }
        return removed;
    }

    /**
     * Return the total number of reviews across all items.
     *
     * @return the total review count.
     */
    public int totalReviews() {
        return totalReviews;
    }
}
