/*
 * Tally for one proposal; turnout holds inFavor divided by total, from 0.0 to 1.0.
 */
package com.mivetix.core.governance;

public record VoteResults(String proposalId, long inFavor, long against, long total, double turnout) {
}
