package com.mivetix.core.research;

/**
 * Represents a review for a proposal.
 *
 * @param reviewId    unique review identifier
 * @param proposalId  proposal being reviewed
 * @param reviewerId  reviewer identifier
 * @param decision    review decision
 * @param reviewedAt  timestamp of the review
 */
public record ReviewRecord(
        String reviewId,
        String proposalId,
        String reviewerId,
        String decision,
        long reviewedAt
) {}
