package com.mivetix.core.assistant;

import java.time.Instant;

/**
 * Immutable data structure for a recommendation.
 */
public record Recommendation(
        /**
         * Unique recommendation identifier
         */
        String recommendationId,

        /**
         * Brief title/summary
         */
        String title,

        /**
         * Detailed description
         */
        String description,

        /**
         * Why this recommendation was made
         */
        String reasoning,

        /**
         * Category of the recommendation
         */
        String category,

        /**
         * Timestamp when recommendation was created
         */
        Instant created
) {

}
