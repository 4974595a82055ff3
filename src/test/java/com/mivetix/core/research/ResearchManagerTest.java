/*
 * Drives the research service through its proposal, experiment, review and knowledge-repository
 * paths. Each test submits its own proposals and checks ids, statuses, searches and report counts.
 * The service comes from the shared registry started once per class, so domains, names and topics
 * use an rs- prefix to keep searches and counts apart from other data.
 */
package com.mivetix.core.research;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResearchManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ResearchManager research() { return Hero.services().resolve(ResearchManager.class); }

    @Test
    void proposalsAreSubmittedAndFoundByDomain() {
        // Both proposals share one domain, so the domain lookup returns 2. Only the second
        // mentions compiled, so the text search returns it alone.
        Proposal p = research().submitProposal("Faster chunks", "Chunk loading study", "rs-ann", "rs-perf");
        Proposal q = research().submitProposal("Shader cache", "Cache compiled shaders", "rs-bob", "rs-perf");
        assertTrue(p.proposalId().startsWith("prop-"));
        assertEquals("submitted", p.status());
        assertEquals(p, research().getProposal(p.proposalId()));
        assertEquals(2, research().getProposalsByDomain("rs-perf").size());
        assertEquals(List.of(q), research().getProposalService().search("compiled"));
        assertNull(research().getProposal("prop-none"));
        // The report maps each domain to a Long count, and rs-perf is expected at 2.
        assertEquals(2L, research().getDiagnostics().generateReport().proposalsByDomain().get("rs-perf"));
    }

    @Test
    void experimentResultsAreRecordedForKnownExperimentsOnly() {
        Proposal p = research().submitProposal("Netcode", "Lag compensation", "rs-cy", "rs-net");
        ResearchExperiment e = research().createExperiment(p.proposalId(), "trial");
        assertTrue(e.experimentId().startsWith("exp-"));
        // Recording a result returns true and stores the result on the experiment. An unknown
        // experiment id returns false instead of throwing.
        assertTrue(research().recordExperimentResult(e.experimentId(), "ok"));
        assertEquals("ok", research().getExperimentTracker().getExperiment(e.experimentId()).result());
        assertEquals(1, research().getExperimentTracker().getProposalExperiments(p.proposalId()).size());
        assertFalse(research().recordExperimentResult("exp-none", "ok"));
    }

    @Test
    void reviewDecisionBecomesTheProposalStatus() {
        Proposal p = research().submitProposal("Audio", "Spatial audio", "rs-di", "rs-audio");
        // The count is read before the review, so the check holds however many reviews other tests
        // add.
        long reviews = research().getDiagnostics().totalReviews();
        // The review decision string becomes the proposal's status, replacing submitted.
        ReviewRecord review = research().submitReview(p.proposalId(), "rs-rev", "approved");
        assertEquals("approved", review.decision());
        assertEquals("approved", research().getProposal(p.proposalId()).status());
        assertEquals(reviews + 1, research().getDiagnostics().generateReport().totalReviews());
    }

    @Test
    void radarAndReferencesComeFromTheKnowledgeRepository() {
        KnowledgeRepository knowledge = research().getKnowledgeRepository();
        TechnologyEntry vulkan = knowledge.addTechnologyEntry("rs-Vulkan", "rendering", "adopt", 3);
        knowledge.addTechnologyEntry("rs-WebGPU", "rendering", "assess", 1);
        List<TechnologyEntry> radar = research().getTechnologyRadar();
        assertTrue(radar.contains(vulkan));
        // Filtering by the rs- prefix counts only this test's two entries, since the radar may
        // hold others.
        assertEquals(2, radar.stream().filter(t -> t.name().startsWith("rs-")).count());
        String ref = knowledge.storeReference("rs-topic", "Paper on Vulkan pipelines");
        knowledge.storeReference("rs-topic", "Notes on audio");
        // The lookup ignores case and matches a phrase inside the reference text, so only the
        // Vulkan note is returned. The result equals the string that storeReference gave back.
        assertEquals(List.of(ref), knowledge.findReferences("VULKAN PIPELINES"));
        assertEquals(2, knowledge.getReferencesByTopic("rs-topic").size());
        assertTrue(knowledge.getReferencesByTopic("rs-no-topic").isEmpty());
    }
}
