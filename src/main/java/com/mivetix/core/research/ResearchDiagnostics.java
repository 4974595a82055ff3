package com.mivetix.core.research;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks research diagnostics: total counts and aggregated report.
 */
public class ResearchDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(ResearchDiagnostics.class);

    private final AtomicLong proposals = new AtomicLong();
    private final AtomicLong experiments = new AtomicLong();
    private final AtomicLong reviews = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    private final ConcurrentHashMap<String, Long> proposalsByDomain = new ConcurrentHashMap<>();

    public ResearchDiagnostics() {
        // no-op
    }

    /**
     * Records that a proposal was submitted.
     */
    public void recordProposalSubmitted() {
        proposals.incrementAndGet();
    }

    /**
     * Records that an experiment was created.
     */
    public void recordExperimentCreated() {
        experiments.incrementAndGet();
    }

    /**
     * Records that a review was completed.
     */
    public void recordReviewCompleted() {
        reviews.incrementAndGet();
    }

    /**
     * Records an error.
     */
    public void recordError() {
        errors.incrementAndGet();
        log.warn("Research diagnostics error recorded");
    }

    /**
     * Returns the total number of proposals.
     */
    public long totalProposals() {
        return proposals.get();
    }

    /**
     * Returns the total number of experiments.
     */
    public long totalExperiments() {
        return experiments.get();
    }

    /**
     * Returns the total number of reviews.
     */
    public long totalReviews() {
        return reviews.get();
    }

    /**
     * Returns the total number of errors.
     */
    public long errorCount() {
        return errors.get();
    }

    /**
     * Tracks proposals by domain.
     */
    public void trackProposalDomain(String domain) {
        proposalsByDomain.merge(domain, 1L, Long::sum);
    }

    /**
     * Generates a research report with totals and per-domain breakdowns.
     */
    public ResearchReport generateReport() {
        ResearchReport report = new ResearchReport(
                proposals.get(),
                experiments.get(),
                reviews.get(),
                errors.get(),
                Map.copyOf(proposalsByDomain)
        );
        log.info("Generated research report");
        return report;
    }
}
