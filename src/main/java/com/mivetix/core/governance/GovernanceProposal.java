/*
 * Immutable proposal; a status change stores a new record with a different status.
 */
package com.mivetix.core.governance;

import java.util.List;

public record GovernanceProposal(String proposalId, String title, String description, String authorId, String status,
                                 long createdAt, List<String> tags) {
}
