/*
 * Stores reviews both by review id and grouped by asset, so a review can be removed by id and
 * still be found in its asset's list. Each submission has its rating checked, gets a random id and
 * a timestamp, and is added to both maps. Removal deletes from both maps and keeps the counter in
 * step.
 */
package com.mivetix.core.marketplaceservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ReviewModerator {

    private static final Logger log = LoggerFactory.getLogger(ReviewModerator.class);

    private final ConcurrentMap<String, List<ReviewRecord>> assetReviews = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, ReviewRecord> reviewsById = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    public ReviewRecord submitReview(String userId, String assetId, int rating, String comment) {
        if (userId == null || assetId == null) {
            return null;
        }
        // Ratings must be from 1 to 5 inclusive, and anything else yields null.
        if (rating < 1 || rating > 5) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        ReviewRecord record = new ReviewRecord(id, userId, assetId, rating, comment, System.currentTimeMillis());
        reviewsById.put(id, record);
        // Copy-on-write lists let getReviews callers iterate while new reviews arrive.
        assetReviews.computeIfAbsent(assetId, k -> new CopyOnWriteArrayList<>()).add(record);
        counter.incrementAndGet();
        log.info("Review submitted: {} for asset {} by {}", id, assetId, userId);
        return record;
    }

    public List<ReviewRecord> getReviews(String assetId) {
        if (assetId == null) {
            return List.of();
        }
        return assetReviews.getOrDefault(assetId, List.of());
    }

    public double getAverageRating(String assetId) {
        if (assetId == null) {
            return 0.0;
        }
        List<ReviewRecord> reviews = assetReviews.get(assetId);
        if (reviews == null || reviews.isEmpty()) {
            return 0.0;
        }
        // Integer ratings are averaged as a double, e.g. ratings 4, 5 and 3 give 4.0. An asset
        // with no reviews reports 0.0.
        return reviews.stream().mapToInt(ReviewRecord::rating).average().orElse(0.0);
    }

    public boolean removeReview(String reviewId) {
        if (reviewId == null) {
            return false;
        }
        ReviewRecord removed = reviewsById.remove(reviewId);
        if (removed != null) {
            List<ReviewRecord> reviews = assetReviews.get(removed.assetId());
            if (reviews != null) {
                // Record equality covers every field, including the unique id, so only the removed
                // review leaves the asset list.
                reviews.remove(removed);
            }
            counter.decrementAndGet();
            log.info("Review removed: {}", reviewId);
            return true;
        }
        return false;
    }

    public int reviewCount() {
        return counter.get();
    }
}
