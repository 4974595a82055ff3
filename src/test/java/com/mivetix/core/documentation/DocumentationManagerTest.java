/*
 * Tests the documentation manager together with the review and publishing services it drives:
 * creation, search, review decisions, publishing with versions, and status and report counts. A
 * helper builds documents in which only id, product and tag vary. The manager is resolved once and
 * shared by all tests, so ids carry a dt- prefix and counts are compared before and after each
 * change.
 */
package com.mivetix.core.documentation;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DocumentationManagerTest {

    private static DocumentationManager docs;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        docs = Hero.services().resolve(DocumentationManager.class);
    }

    /**
     * The title embeds the id, so each document's title is distinct; every other field is fixed.
     */
    private static Document doc(String id, String product, String tag) {
        return new Document(id, "Install Guide " + id, "How to install", product, "1.0", "users",
                List.of(tag), "en", null, "bob", 0);
    }

    @Test
    void createGetAndUpdate() {
        assertTrue(docs.createDocument(doc("dt-create", "dt-prod-c", "setup")));
        // New documents start as draft.
        assertEquals("draft", docs.getDocument("dt-create").status());
        // Creating with an id already in use returns false.
        assertFalse(docs.createDocument(doc("dt-create", "dt-prod-c", "other")));
        // Update replaces the stored document, so its tags become the new list.
        docs.updateDocument("dt-create", doc("dt-create", "dt-prod-c", "changed"));
        assertEquals(List.of("changed"), docs.getDocument("dt-create").tags());
    }

    @Test
    void searchMatchesTagsAndProductFilters() {
        docs.createDocument(doc("dt-search-1", "dt-prod-s", "dtuniquetag"));
        docs.createDocument(doc("dt-search-2", "dt-prod-s", "else"));
        // Search ignores case: DTUniqueTag finds the document tagged dtuniquetag and not its
        // sibling.
        assertEquals(List.of("dt-search-1"), docs.searchDocuments("DTUniqueTag").stream().map(Document::id).toList());
        assertEquals(2, docs.getDocumentsByProduct("dt-prod-s").size());
        // A blank query returns an empty list.
        assertEquals(List.of(), docs.searchDocuments("  "));
    }

    @Test
    void reviewApproveAndReject() {
        ReviewWorkflow reviews = Hero.services().resolve(ReviewWorkflow.class);
        docs.createDocument(doc("dt-review", "dt-prod-r", "x"));
        // Requesting review sets needs_review and queues the document for that reviewer.
        docs.requestReview("dt-review", "dt-bob");
        assertEquals("needs_review", reviews.getDocumentStatus("dt-review"));
        assertEquals(List.of("dt-review"), reviews.getPendingReviews("dt-bob"));
        reviews.approve("dt-review", "dt-bob");
        assertEquals("approved", reviews.getDocumentStatus("dt-review"));
        // Approving removes the document from the reviewer's pending list.
        assertEquals(List.of(), reviews.getPendingReviews("dt-bob"));
        // Reject still applies after approval; each decision adds a history record, giving two in
        // total.
        reviews.reject("dt-review", "dt-bob", "typos");
        List<ReviewRecord> history = reviews.getReviewHistory("dt-review");
        assertEquals(2, history.size());
        assertEquals("rejected", reviews.getDocumentStatus("dt-review"));
        // An unknown document id reports not_found.
        assertEquals("not_found", reviews.getDocumentStatus("dt-no-such-doc"));
    }

    @Test
    void publishGoesThroughPipelineAndCounts() {
        PublishingPipeline pipeline = Hero.services().resolve(PublishingPipeline.class);
        DocumentationDiagnostics diag = Hero.services().resolve(DocumentationDiagnostics.class);
        long before = diag.generateReport().publishedDocuments();
        docs.createDocument(doc("dt-pub", "dt-prod-p", "x"));
        // Publishing sets status to published and the version to the given one, and the pipeline
        // files it under product and version.
        assertTrue(docs.publishDocument("dt-pub", "1.1"));
        assertEquals("published", docs.getDocument("dt-pub").status());
        assertEquals("1.1", docs.getDocument("dt-pub").version());
        assertEquals("1.1", pipeline.getPublishedVersion("dt-pub"));
        assertEquals(List.of("dt-pub"), pipeline.getPublishedDocuments("dt-prod-p", "1.1").stream().map(Document::id).toList());
        assertEquals(before + 1, diag.generateReport().publishedDocuments());
        // Publishing an unknown id fails and leaves the published count unchanged.
        assertFalse(docs.publishDocument("dt-no-such-doc", "1.1"));
        assertEquals(before + 1, diag.generateReport().publishedDocuments());
        // Unpublishing returns the document to draft and clears its published version.
        assertTrue(pipeline.unpublish("dt-pub"));
        assertEquals("draft", docs.getDocument("dt-pub").status());
        assertNull(pipeline.getPublishedVersion("dt-pub"));
    }

    @Test
    void statusCountsPublishedDraftAndReview() {
        DocStatus before = docs.getDocumentationStatus();
        docs.createDocument(doc("dt-status-1", "dt-prod-st", "x"));
        docs.createDocument(doc("dt-status-2", "dt-prod-st", "x"));
        docs.publishDocument("dt-status-1", "2.0");
        docs.requestReview("dt-status-2", "dt-carol");
        DocStatus after = docs.getDocumentationStatus();
        // Totals rise by two, while published, draft and needs-review each rise by one.
        assertEquals(before.totalDocuments() + 2, after.totalDocuments());
        assertEquals(before.published() + 1, after.published());
        assertEquals(before.draft() + 1, after.draft());
        assertEquals(before.needsReview() + 1, after.needsReview());
    }

    @Test
    void reportCountsCreatesSearchesAndDrafts() {
        DocumentationDiagnostics diag = Hero.services().resolve(DocumentationDiagnostics.class);
        DocumentationReport before = diag.generateReport();
        docs.createDocument(doc("dt-report", "dt-prod-rep", "x"));
        docs.searchDocuments("dt-report");
        docs.publishDocument("dt-report", "1.2");
        DocumentationReport after = diag.generateReport();
        assertEquals(before.totalDocuments() + 1, after.totalDocuments());
        assertEquals(before.totalSearches() + 1, after.totalSearches());
        assertEquals(before.publishedDocuments() + 1, after.publishedDocuments());
        // The report's draft count is unchanged after creating and then publishing one document.
        assertEquals(before.draftDocuments(), after.draftDocuments());
    }
}
