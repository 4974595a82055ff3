/*
 * A reviewer's decision on a translation job, with its own id and timestamp.
 */
package com.mivetix.core.translation;

public record ReviewOutcome(
        String outcomeId,
        String jobId,
        String reviewerId,
        String decision,
        long reviewedAt
) {}
