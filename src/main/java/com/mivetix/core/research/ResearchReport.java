package com.mivetix.core.research;

import java.util.Map;

/**
 * Aggregated research report.
 *
 * @param totalProposals    total proposals submitted
 * @param totalExperiments  total experiments created
 * @param totalReviews      total reviews completed
 * @param errorCount        total errors encountered
 * @param proposalsByDomain proposals grouped by domain
 */
public record ResearchReport(
        long totalProposals,
        long totalExperiments,
        long totalReviews,
        long errorCount,
        Map<String, Long> proposalsByDomain
) {}
