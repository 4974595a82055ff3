/*
 * Front door for documentation work, wiring a repository, review workflow, publishing pipeline and
 * diagnostics supplied by the caller, so they can be shared with other users. Creation refuses
 * duplicate ids and counts a new draft; publishing goes through the pipeline, which rewrites the
 * stored record, and only a success is counted. Review requests mark the document in the workflow
 * and queue it for a reviewer. The status report mixes each document's own status field with the
 * workflow's separate review status.
 */
package com.mivetix.core.documentation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

/**
 * Coordinates documentation creation, lookup, updates, search, status
 * reporting and review requests.
 */
public class DocumentationManager {

    private static final Logger log = LoggerFactory.getLogger(DocumentationManager.class);

    private final DocumentRepository repository;
    private final ReviewWorkflow reviewWorkflow;
    private final PublishingPipeline publishingPipeline;
    private final DocumentationDiagnostics diagnostics;

    public DocumentationManager(
            DocumentRepository repository,
            ReviewWorkflow reviewWorkflow,
            PublishingPipeline publishingPipeline,
            DocumentationDiagnostics diagnostics
    ) {
        this.repository = repository;
        this.reviewWorkflow = reviewWorkflow;
        this.publishingPipeline = publishingPipeline;
        this.diagnostics = diagnostics;
    }

    /** Create a new document. */
    public boolean createDocument(Document document) {
        // An existing id makes this return false without overwriting the stored document or
        // touching the counters.
        if (repository.findById(document.id()) != null) {
            log.warn("Document already exists: {}", document.id());
            return false;
        }
        repository.save(document);
        diagnostics.recordDocumentCreated();
        log.info("Document created: {}", document.id());
        return true;
    }

    /** Get a document by ID. */
    public Document getDocument(String documentId) {
        return repository.findById(documentId);
    }

    /** Update an existing document. */
    public void updateDocument(String documentId, Document document) {
        // The record is stored under its own id; documentId is used only in the log line, and
        // diagnostics are not changed.
        repository.save(document);
        log.info("Document updated: {}", documentId);
    }

    /** Search documents by query. */
    public List<Document> searchDocuments(String query) {
        diagnostics.recordSearch();
        return repository.search(query);
    }

    /** Get documents by product. */
    public List<Document> getDocumentsByProduct(String product) {
        // An empty version makes the repository match every version of the product.
        return repository.findByProductAndVersion(product, "");
    }

    /** Get the current documentation status report. */
    public DocStatus getDocumentationStatus() {
        int total = repository.count();
        List<Document> all = repository.findAll();
        int published = (int) all.stream().filter(d -> "published".equals(d.status())).count();
        int draft = (int) all.stream().filter(d -> "draft".equals(d.status())).count();
        // Review state lives in ReviewWorkflow, not in Document.status, so a document counts here
        // only if the workflow has marked it needs_review.
        int needsReview = (int) all.stream()
                .filter(d -> "needs_review".equals(reviewWorkflow.getDocumentStatus(d.id()))).count();
        // total is the map size read before findAll, and outdated is passed as 0.
        return new DocStatus(total, published, draft, needsReview, 0);
    }

    /** Publish a document at a given version through the publishing pipeline. */
    public boolean publishDocument(String documentId, String version) {
        boolean published = publishingPipeline.publish(documentId, version);
        if (published) {
            diagnostics.recordDocumentPublished();
        }
        return published;
    }

    /** Request a review for a document. */
    public void requestReview(String documentId, String reviewerId) {
        // The workflow records "system" as the author, then queues the document id under the
        // reviewer.
        reviewWorkflow.submitForReview(documentId, "system");
        reviewWorkflow.addPendingReview(reviewerId, documentId);
        log.info("Review requested for document {} by reviewer {}", documentId, reviewerId);
    }
}
