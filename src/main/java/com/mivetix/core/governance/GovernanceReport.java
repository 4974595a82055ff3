/*
 * Counter snapshot; activeProposals is the number created minus the number closed.
 */
package com.mivetix.core.governance;

public record GovernanceReport(long totalProposals, long totalVotes, long totalComments, long errorCount,
                               long activeProposals) {
}
