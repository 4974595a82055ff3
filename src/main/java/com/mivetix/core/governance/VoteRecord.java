/*
 * One vote cast; votedAt is in epoch milliseconds.
 */
package com.mivetix.core.governance;

public record VoteRecord(String voteId, String proposalId, String userId, boolean inFavor, long votedAt) {
}
