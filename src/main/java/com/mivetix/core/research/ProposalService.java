/*
 * Stores research proposals in a concurrent in-memory map keyed by generated id. submit creates
 * each proposal with status "submitted" and no tags. updateStatus replaces the stored record with
 * a copy holding the new status. list, search and listByDomain each scan every stored proposal, so
 * their cost grows with the number held.
 */
package com.mivetix.core.research;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple in-memory proposal service for research proposals.
 */
public class ProposalService {

    private static final Logger log = LoggerFactory.getLogger(ProposalService.class);

    private final ConcurrentHashMap<String, Proposal> proposals = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    public ProposalService() {
        // no-op
    }

    /**
     * Submits a new proposal and returns it.
     */
    public Proposal submit(String title, String description, String author, String domain) {
        // incrementAndGet runs before use, so ids run "prop-1", "prop-2" and so on, unique per
        // service instance.
        String id = "prop-" + counter.incrementAndGet();
        Proposal proposal = new Proposal(
                id, title, description, author, domain,
                "submitted", System.currentTimeMillis(), List.of()
        );
        proposals.put(id, proposal);
        log.info("Proposal submitted: {}", id);
        return proposal;
    }

    /**
     * Retrieves a proposal by ID.
     */
    public Proposal get(String proposalId) {
        return proposals.get(proposalId);
    }

    /**
     * Updates the status of a proposal.
     */
    public Proposal updateStatus(String proposalId, String newStatus) {
        Proposal existing = proposals.get(proposalId);
        // Unknown ids return null and store nothing, so callers must check the result.
        if (existing == null) return null;
        // Any string is accepted as the new status; submittedAt and tags carry over unchanged.
        Proposal updated = new Proposal(
                existing.proposalId(), existing.title(), existing.description(),
                existing.author(), existing.domain(), newStatus,
                existing.submittedAt(), existing.tags()
        );
        proposals.put(proposalId, updated);
        return updated;
    }

    /**
     * Returns all proposals.
     */
    public List<Proposal> list() {
        // List.copyOf returns an unmodifiable snapshot in map iteration order.
        return List.copyOf(proposals.values());
    }

    /**
     * Searches proposals by query (case-insensitive substring in title or description).
     */
    public List<Proposal> search(String query) {
        // Lowercased with the default locale; an empty query matches every proposal, because
        // contains("") is always true. For example, "Quantum" matches the title "quantum sensing".
        String lower = query.toLowerCase();
        List<Proposal> results = new ArrayList<>();
        for (Proposal p : proposals.values()) {
            if (p.title().toLowerCase().contains(lower) || p.description().toLowerCase().contains(lower)) {
                results.add(p);
            }
        }
        return results;
    }

    /**
     * Lists proposals by domain.
     */
    public List<Proposal> listByDomain(String domain) {
        List<Proposal> results = new ArrayList<>();
        for (Proposal p : proposals.values()) {
            // Whole-value match ignoring case: "Physics" matches "physics" but not "astrophysics".
            if (p.domain().equalsIgnoreCase(domain)) {
                results.add(p);
            }
        }
        return results;
    }

    /**
     * Returns the total number of proposals.
     */
    public int count() {
        return proposals.size();
    }
}
