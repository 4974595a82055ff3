/*
 * Front door for proposals, voting, reputation and comments. The constructor builds its own
 * ProposalManager, VotingEngine, ReputationService and GovernanceDiagnostics, so two managers
 * share no state. A vote must first pass a status check against the proposal store before
 * VotingEngine records it. An accepted vote then updates the diagnostics counters, and a vote in
 * favor also updates the voter's reputation. Comments are kept in this class's own map.
 */
package com.mivetix.core.governance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GovernanceManager {

    private static final Logger log = LoggerFactory.getLogger(GovernanceManager.class);
    private final ProposalManager proposalManager;
    private final VotingEngine votingEngine;
    private final ReputationService reputationService;
    private final GovernanceDiagnostics diagnostics;
    /**
     * Keyed by the random comment id, so two comments never overwrite each other.
     */
    private final ConcurrentHashMap<String, DiscussionComment> comments = new ConcurrentHashMap<>();

    public GovernanceManager() {
        this.proposalManager = new ProposalManager();
        this.votingEngine = new VotingEngine();
        this.reputationService = new ReputationService();
        this.diagnostics = new GovernanceDiagnostics();
    }

    public GovernanceProposal createProposal(String title, String description, String authorId) {
        GovernanceProposal proposal = proposalManager.create(title, description, authorId);
        diagnostics.recordProposalCreated();
        log.info("Governance proposal created: {}", proposal.proposalId());
        return proposal;
    }

    /**
     * Synchronized, so vote submissions through this manager run one at a time. Returns null both
     * for a proposal that is not open and for a repeat vote. Each rejection counts as a
     * diagnostics error, and only the log line shows which case happened.
     */
    public synchronized VoteRecord submitVote(String proposalId, String userId, boolean inFavor) {
        GovernanceProposal proposal = proposalManager.get(proposalId);
        // An unknown id gives null from the store, and the status must equal "active" exactly,
        // with matching case.
        if (proposal == null || !"active".equals(proposal.status())) {
            log.warn("Vote rejected on proposal {} by {}: proposal not open for voting", proposalId, userId);
            diagnostics.recordError();
            return null;
        }
        VoteRecord record = votingEngine.submitVote(proposalId, userId, inFavor);
        if (record == null) {
            log.warn("Vote rejected on proposal {} by {}: already voted", proposalId, userId);
            diagnostics.recordError();
            return null;
        }
        diagnostics.recordVoteSubmitted();
        // Only votes in favor earn the voter 1 reputation point; votes against leave reputation
        // unchanged.
        if (inFavor) {
            reputationService.addReputation(userId, 1);
        }
        log.info("Vote submitted on proposal {} by {}", proposalId, userId);
        return record;
    }

    public GovernanceProposal getProposal(String proposalId) {
        return proposalManager.get(proposalId);
    }

    public List<GovernanceProposal> getActiveProposals() {
        return proposalManager.listByStatus("active");
    }

    /**
     * The tally comes from the engine's stored votes, so an unknown id gives all-zero results
     * rather than null.
     */
    public VoteResults getResults(String proposalId) {
        return votingEngine.getResults(proposalId);
    }

    /**
     * Takes any proposalId and does not look it up in the proposal store.
     */
    public DiscussionComment addComment(String proposalId, String userId, String comment) {
        String commentId = UUID.randomUUID().toString();
        DiscussionComment record = new DiscussionComment(commentId, proposalId, userId, comment,
                System.currentTimeMillis());
        comments.put(commentId, record);
        diagnostics.recordCommentAdded();
        log.info("Comment added to proposal {} by {}", proposalId, userId);
        return record;
    }

    /**
     * Only the proposal store is changed. The closed counter goes up only when the status really
     * changed, so calling this again on the same proposal does not count twice.
     */
    public boolean closeVoting(String proposalId) {
        boolean closed = proposalManager.closeVoting(proposalId);
        if (closed) {
            diagnostics.recordProposalClosed();
            log.info("Voting closed for proposal {}", proposalId);
        }
        return closed;
    }

    /**
     * These accessors expose the shared internal instances, and calls made on them directly skip
     * the status check and the diagnostics counters.
     */
    public ProposalManager proposalManager() {
        return proposalManager;
    }

    public VotingEngine votingEngine() {
        return votingEngine;
    }

    public ReputationService reputationService() {
        return reputationService;
    }

    public GovernanceDiagnostics diagnostics() {
        return diagnostics;
    }
}
