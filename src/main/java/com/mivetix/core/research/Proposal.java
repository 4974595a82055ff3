package com.mivetix.core.research;

import java.util.List;

/**
 * Represents a research proposal.
 *
 * @param proposalId  unique proposal identifier
 * @param title       title of the proposal
 * @param description description of the proposed research
 * @param author      author of the proposal
 * @param domain      domain of the proposal
 * @param status      current status (starts as "submitted")
 * @param submittedAt timestamp when submitted
 * @param tags        associated tags
 */
public record Proposal(
        String proposalId,
        String title,
        String description,
        String author,
        String domain,
        String status,
        long submittedAt,
        List<String> tags
) {}
