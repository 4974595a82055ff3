/*
 * Records votes in one map keyed by vote id. Every question about a single proposal is answered by
 * scanning all stored votes. submitVote is synchronized, so the repeat-vote check and the insert
 * happen together, and each accepted vote also bumps a per-proposal counter. getResults tallies
 * votes for and against, and getVoterTurnout returns its ratio.
 */
package com.mivetix.core.governance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VotingEngine {

    private static final Logger log = LoggerFactory.getLogger(VotingEngine.class);
    private final ConcurrentHashMap<String, VoteRecord> votes = new ConcurrentHashMap<>();
    /**
     * Number of accepted votes per proposal, updated on each successful submitVote.
     */
    private final ConcurrentHashMap<String, AtomicInteger> voterCount = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    /**
     * Returns null if this user already voted on this proposal. The check scans every stored vote,
     * so it costs time in proportion to all votes held.
     */
    public synchronized VoteRecord submitVote(String proposalId, String userId, boolean inFavor) {
        if (hasVoted(proposalId, userId)) {
            return null;
        }
        // Starts at "vote-1" and is shared across all proposals.
        String id = "vote-" + counter.incrementAndGet();
        VoteRecord record = new VoteRecord(id, proposalId, userId, inFavor, System.currentTimeMillis());
        votes.put(id, record);
        // The first vote stores the new AtomicInteger(1). Later votes increment the existing
        // counter in place and drop the new one, so the third vote on a proposal leaves 3.
        voterCount.merge(proposalId, new AtomicInteger(1), (a, b) -> {
            a.incrementAndGet();
            return a;
        });
        log.info("Vote submitted by {} on proposal {}", userId, proposalId);
        return record;
    }

    public VoteRecord getVote(String voteId) {
        return votes.get(voteId);
    }

    public boolean hasVoted(String proposalId, String userId) {
        for (VoteRecord v : votes.values()) {
            if (v.proposalId().equals(proposalId) && v.userId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public List<VoteRecord> getVotes(String proposalId) {
        ArrayList<VoteRecord> results = new ArrayList<>();
        for (VoteRecord v : votes.values()) {
            if (v.proposalId().equals(proposalId)) {
                results.add(v);
            }
        }
        return results;
    }

    public VoteResults getResults(String proposalId) {
        long inFavor = 0;
        long against = 0;
        for (VoteRecord v : votes.values()) {
            if (!v.proposalId().equals(proposalId)) {
                continue;
            }
            if (v.inFavor()) {
                inFavor++;
            } else {
                against++;
            }
        }
        long total = inFavor + against;
        // 3 in favor and 1 against gives total 4 and turnout 0.75. With no votes the result is
        // 0.0, which avoids dividing by zero.
        double turnout = total > 0 ? (double) inFavor / total : 0.0;
        return new VoteResults(proposalId, inFavor, against, total, turnout);
    }

    public double getVoterTurnout(String proposalId) {
        VoteResults results = getResults(proposalId);
        return results.turnout();
    }

    /**
     * Changes no state: it only reports whether any vote exists for the proposal, and it logs in
     * either case.
     */
    public boolean closeVoting(String proposalId) {
        boolean hasVotes = false;
        for (VoteRecord v : votes.values()) {
            if (v.proposalId().equals(proposalId)) {
                hasVotes = true;
                break;
            }
        }
        log.info("Voting closed for proposal {}", proposalId);
        return hasVotes;
    }
}
