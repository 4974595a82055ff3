/*
 * Tests GovernanceManager, resolved once after HeroBootstrap.start(), reaching its proposal
 * manager, voting engine, reputation service and diagnostics through accessors. A proposal is
 * created active and takes one vote per user until closeVoting marks it closed. Each vote in
 * favour adds to the voter's reputation. Refused operations show up as null or false returns and
 * as growth in the diagnostics error count. Since every test shares the manager, counts are
 * compared as differences.
 */
package com.mivetix.core.governance;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GovernanceManagerTest {

    private static GovernanceManager governance;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        governance = Hero.services().resolve(GovernanceManager.class);
    }

    @Test
    void proposalsAreCreatedAndListedWhileActive() {
        GovernanceProposal p = governance.createProposal("gv-Add capes", "capes for all", "gv-author");
        assertEquals("active", p.status());
        // Proposal ids carry the "gp-" prefix, which is why "gp-none" serves as an unknown id.
        assertTrue(p.proposalId().startsWith("gp-"));
        assertEquals(p, governance.getProposal(p.proposalId()));
        assertTrue(governance.getActiveProposals().contains(p));
        assertNull(governance.getProposal("gp-none"));
        // Search matches the title regardless of case.
        assertEquals(List.of(p), governance.proposalManager().search("GV-ADD CAPES"));
    }

    @Test
    void votingCountsOncePerUserAndOnlyWhileOpen() {
        GovernanceProposal p = governance.createProposal("gv-Vote", "d", "gv-author");
        String id = p.proposalId();
        // This error-count baseline lets the refused calls below be counted as a difference.
        long errors = governance.diagnostics().errorCount();
        assertNotNull(governance.submitVote(id, "gv-v1", true));
        assertNotNull(governance.submitVote(id, "gv-v2", true));
        assertNotNull(governance.submitVote(id, "gv-v3", false));
        // A second vote by the same user is refused with null, and the first vote stands.
        assertNull(governance.submitVote(id, "gv-v1", false));
        assertNull(governance.submitVote("gp-none", "gv-v1", true));
        VoteResults results = governance.getResults(id);
        // The three accepted votes give 2 in favour, 1 against and 3 in total.
        assertEquals(List.of(2L, 1L, 3L), List.of(results.inFavor(), results.against(), results.total()));
        assertEquals(0.667, results.turnout(), 0.001);
        assertTrue(governance.votingEngine().hasVoted(id, "gv-v3"));

        assertTrue(governance.closeVoting(id));
        // Closing an already closed proposal, or an unknown one, returns false.
        assertFalse(governance.closeVoting(id));
        assertFalse(governance.closeVoting("gp-none"));
        assertEquals("closed", governance.getProposal(id).status());
        assertFalse(governance.getActiveProposals().stream().anyMatch(x -> x.proposalId().equals(id)));
        // A vote after closing is refused, and the total stays at 3.
        assertNull(governance.submitVote(id, "gv-v4", true));
        assertEquals(3, governance.getResults(id).total());
        // Three errors are recorded between the baseline and this check, across the refused votes
        // and refused closes above.
        assertEquals(3, governance.diagnostics().errorCount() - errors);
    }

    @Test
    void commentsAreRecorded() {
        GovernanceProposal p = governance.createProposal("gv-Comment", "d", "gv-author");
        DiscussionComment c = governance.addComment(p.proposalId(), "gv-c1", "+1");
        assertEquals(p.proposalId(), c.proposalId());
        assertEquals("gv-c1", c.userId());
        assertEquals("+1", c.comment());
    }

    @Test
    void reputationGrowsOnlyWithVotesInFavour() {
        GovernanceProposal a = governance.createProposal("gv-RepA", "d", "gv-author");
        GovernanceProposal b = governance.createProposal("gv-RepB", "d", "gv-author");
        governance.submitVote(a.proposalId(), "gv-rep-yes", true);
        governance.submitVote(b.proposalId(), "gv-rep-yes", true);
        governance.submitVote(a.proposalId(), "gv-rep-no", false);
        ReputationService reputation = governance.reputationService();
        // Each in-favour vote adds one: gv-rep-yes voted yes twice and scores 2. A vote against
        // adds nothing.
        assertEquals(2, reputation.getReputationScore("gv-rep-yes"));
        assertEquals(0, reputation.getReputationScore("gv-rep-no"));
        List<String> top = reputation.getTopContributors(1000);
        // Top contributors are "user:score" strings. The limit of 1000 is high enough to include
        // every contributor, yet the zero-score voter is absent.
        assertTrue(top.contains("gv-rep-yes:2"));
        assertFalse(top.stream().anyMatch(s -> s.startsWith("gv-rep-no:")));
    }

    @Test
    void reportCountsActiveProposalsWithoutClosedOnes() {
        GovernanceReport before = governance.diagnostics().generateReport();
        GovernanceProposal a = governance.createProposal("gv-DiagA", "d", "gv-author");
        governance.createProposal("gv-DiagB", "d", "gv-author");
        // Closing proposal A keeps it in the proposal total but removes it from the active total.
        governance.closeVoting(a.proposalId());
        // A comment on a closed proposal is still accepted and counted.
        governance.addComment(a.proposalId(), "gv-d", "x");
        GovernanceReport after = governance.diagnostics().generateReport();
        assertEquals(2, after.totalProposals() - before.totalProposals());
        assertEquals(1, after.activeProposals() - before.activeProposals());
        assertEquals(1, after.totalComments() - before.totalComments());
        // The report's active count matches the size of the active proposal list.
        assertEquals(governance.getActiveProposals().size(), after.activeProposals());
    }
}
