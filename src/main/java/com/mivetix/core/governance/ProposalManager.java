/*
 * Keeps proposals in memory, keyed by a sequential id. Because records are immutable, create,
 * updateStatus and closeVoting each put a whole new record into the map rather than changing one.
 * Lookups read the map directly. listByStatus and search scan every stored proposal and return new
 * lists.
 */
package com.mivetix.core.governance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ProposalManager {

    private static final Logger log = LoggerFactory.getLogger(ProposalManager.class);
    private final ConcurrentHashMap<String, GovernanceProposal> proposals = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first id is "gp-1". Each instance has its own counter, so two instances
     * can hand out the same ids.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public GovernanceProposal create(String title, String description, String authorId) {
        String id = "gp-" + counter.incrementAndGet();
        // Every new proposal starts as "active" with an empty, unmodifiable tag list.
        GovernanceProposal proposal = new GovernanceProposal(id, title, description, authorId, "active",
                System.currentTimeMillis(), List.of());
        proposals.put(id, proposal);
        log.info("Governance proposal created: {}", id);
        return proposal;
    }

    public GovernanceProposal get(String proposalId) {
        return proposals.get(proposalId);
    }

    /**
     * Accepts any status string without checking the transition, and returns null when the id is
     * unknown.
     */
    public GovernanceProposal updateStatus(String proposalId, String newStatus) {
        GovernanceProposal existing = proposals.get(proposalId);
        if (existing == null) {
            return null;
        }
        // Copies every field except status from the stored record.
        GovernanceProposal updated = new GovernanceProposal(existing.proposalId(), existing.title(),
                existing.description(), existing.authorId(), newStatus, existing.createdAt(), existing.tags());
        proposals.put(proposalId, updated);
        return updated;
    }

    public List<GovernanceProposal> list() {
        // List.copyOf returns an unmodifiable snapshot, in map iteration order rather than
        // creation order.
        return List.copyOf(proposals.values());
    }

    public List<GovernanceProposal> listByStatus(String status) {
        ArrayList<GovernanceProposal> results = new ArrayList<>();
        for (GovernanceProposal p : proposals.values()) {
            // Matches without regard to case, so "ACTIVE" finds proposals stored as "active". A
            // null argument matches nothing.
            if (p.status().equalsIgnoreCase(status)) {
                results.add(p);
            }
        }
        return results;
    }

    public List<GovernanceProposal> search(String query) {
        // A null query throws. An empty query matches every proposal, because every string
        // contains "". For example, "fee" matches the title "Fee Cap".
        String lower = query.toLowerCase();
        ArrayList<GovernanceProposal> results = new ArrayList<>();
        for (GovernanceProposal p : proposals.values()) {
            if (p.title().toLowerCase().contains(lower) ||
                    p.description().toLowerCase().contains(lower)) {
                results.add(p);
            }
        }
        return results;
    }

    public boolean closeVoting(String proposalId) {
        GovernanceProposal existing = proposals.get(proposalId);
        if (existing == null) {
            return false;
        }
        // Only an active proposal can be closed, so a second call returns false.
        if (!"active".equals(existing.status())) {
            return false;
        }
        proposals.put(proposalId, new GovernanceProposal(existing.proposalId(), existing.title(),
                existing.description(), existing.authorId(), "closed", existing.createdAt(), existing.tags()));
        log.info("Voting closed for proposal {}", proposalId);
        return true;
    }
}
