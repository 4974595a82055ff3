package com.mivetix.core.research;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Primary API for the research system.
 * Manages research proposals, experiment tracking, knowledge repository,
 * technology radar, review submission, and diagnostics.
 */
public class ResearchManager {

    private static final Logger log = LoggerFactory.getLogger(ResearchManager.class);

    private final ProposalService proposalService;
    private final ExperimentTracker experimentTracker;
    private final KnowledgeRepository knowledgeRepository;
    private final ResearchDiagnostics diagnostics;
    private final ConcurrentHashMap<String, ReviewRecord> reviews = new ConcurrentHashMap<>();

    public ResearchManager() {
        this.proposalService = new ProposalService();
        this.experimentTracker = new ExperimentTracker();
        this.knowledgeRepository = new KnowledgeRepository();
        this.diagnostics = new ResearchDiagnostics();
    }

    /**
     * Submits a new research proposal.
     */
    public Proposal submitProposal(String title, String description, String author, String domain) {
        Proposal proposal = proposalService.submit(title, description, author, domain);
        diagnostics.recordProposalSubmitted();
        diagnostics.trackProposalDomain(domain);
        log.info("Submitted research proposal: {}", proposal.proposalId());
        return proposal;
    }

    /**
     * Retrieves a proposal by ID.
     */
    public Proposal getProposal(String proposalId) {
        return proposalService.get(proposalId);
    }

    /**
     * Retrieves proposals by domain.
     */
    public List<Proposal> getProposalsByDomain(String domain) {
        return proposalService.listByDomain(domain);
    }

    /**
     * Creates an experiment linked to a proposal.
     */
    public ResearchExperiment createExperiment(String proposalId, String description) {
        ResearchExperiment experiment = experimentTracker.createExperiment(proposalId, description);
        diagnostics.recordExperimentCreated();
        log.info("Created experiment {} for proposal {}", experiment.experimentId(), proposalId);
        return experiment;
    }

    /**
     * Records an experiment result.
     */
    public boolean recordExperimentResult(String experimentId, String result) {
        boolean success = experimentTracker.updateResult(experimentId, result);
        if (success) {
            log.info("Recorded result for experiment {}", experimentId);
        }
        return success;
    }

    /**
     * Returns the current technology radar entries.
     */
    public List<TechnologyEntry> getTechnologyRadar() {
        return knowledgeRepository.getTechnologyRadar();
    }

    /**
     * Submits a review for a proposal.
     */
    public ReviewRecord submitReview(String proposalId, String reviewerId, String decision) {
        String reviewId = UUID.randomUUID().toString();
        ReviewRecord record = new ReviewRecord(reviewId, proposalId, reviewerId, decision, System.currentTimeMillis());
        reviews.put(reviewId, record);
        proposalService.updateStatus(proposalId, decision);
        diagnostics.recordReviewCompleted();
        log.info("Review submitted for proposal {} by {}", proposalId, reviewerId);
        return record;
    }

    /** Returns the proposal service. */
    public ProposalService getProposalService() { return proposalService; }

    /** Returns the experiment tracker. */
    public ExperimentTracker getExperimentTracker() { return experimentTracker; }

    /** Returns the knowledge repository (technology radar and references). */
    public KnowledgeRepository getKnowledgeRepository() { return knowledgeRepository; }

    /** Returns the research diagnostics. */
    public ResearchDiagnostics getDiagnostics() { return diagnostics; }
}
