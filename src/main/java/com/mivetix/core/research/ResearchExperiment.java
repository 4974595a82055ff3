package com.mivetix.core.research;

/**
 * Represents a research experiment linked to a proposal.
 *
 * @param experimentId unique experiment identifier
 * @param proposalId   associated proposal ID
 * @param description  experiment description or hypothesis
 * @param result       experiment result (null if not yet completed)
 * @param createdAt    timestamp when created
 */
public record ResearchExperiment(
        String experimentId,
        String proposalId,
        String description,
        String result,
        long createdAt
) {}
