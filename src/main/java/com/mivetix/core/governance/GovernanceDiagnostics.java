/*
 * Counts governance events in thread-safe counters and turns them into a report. Each record
 * method bumps one counter, and recordError also logs a warning. The total methods read single
 * counters. generateReport reads them all and works out the number of active proposals from the
 * created and closed counts.
 */
package com.mivetix.core.governance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class GovernanceDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(GovernanceDiagnostics.class);
    private final AtomicLong proposals = new AtomicLong();
    private final AtomicLong votes = new AtomicLong();
    private final AtomicLong comments = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    /**
     * Counts only proposals that actually moved from active to closed, so the active figure in the
     * report stays correct.
     */
    private final AtomicLong closed = new AtomicLong();

    public void recordProposalCreated() {
        proposals.incrementAndGet();
    }

    public void recordVoteSubmitted() {
        votes.incrementAndGet();
    }

    public void recordCommentAdded() {
        comments.incrementAndGet();
    }

    public void recordProposalClosed() {
        closed.incrementAndGet();
    }

    public void recordError() {
        errors.incrementAndGet();
        // The warning carries no detail, so the log lines written by callers are the only record
        // of what failed.
        log.warn("Governance diagnostics error recorded");
    }

    public long totalProposals() {
        return proposals.get();
    }

    public long totalVotes() {
        return votes.get();
    }

    public long totalComments() {
        return comments.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public GovernanceReport generateReport() {
        // Each counter is read on its own, so under concurrent updates the values can come from
        // slightly different moments. Active is created minus closed: for example, 5 created and 2
        // closed gives 3 active.
        GovernanceReport report = new GovernanceReport(
                proposals.get(),
                votes.get(),
                comments.get(),
                errors.get(),
                proposals.get() - closed.get()
        );
        log.info("Generated governance report");
        return report;
    }
}
