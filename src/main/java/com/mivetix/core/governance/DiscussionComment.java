/*
 * Immutable record of one comment on a proposal, with its posting time in epoch milliseconds.
 */
package com.mivetix.core.governance;

public record DiscussionComment(String commentId, String proposalId, String userId, String comment, long postedAt) {
}
