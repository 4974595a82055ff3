/*
 * Keeps review state in three concurrent maps apart from the documents themselves: a status per
 * document id, a queue of document ids per reviewer, and an append-only history per document.
 * Submitting sets "needs_review"; approving or rejecting overwrites the status, appends a record
 * and drops the id from that reviewer's queue. No call checks the current status, so approve also
 * works on a document never submitted.
 */
package com.mivetix.core.documentation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tracks document review status and approvals. */
public class ReviewWorkflow {

    private static final Logger log = LoggerFactory.getLogger(ReviewWorkflow.class);

    /**
     * Values are "needs_review", "approved" or "rejected"; ids never seen read as "not_found".
     */
    private final ConcurrentHashMap<String, String> documentStatus = new ConcurrentHashMap<>();
    /**
     * Lists are copy-on-write, so the removal in approve or reject can run while another thread
     * reads or adds to the same queue.
     */
    private final ConcurrentHashMap<String, List<String>> pendingReviews = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<ReviewRecord>> reviewHistory = new ConcurrentHashMap<>();

    /** Submit a document for review. */
    public void submitForReview(String documentId, String authorId) {
        documentStatus.put(documentId, "needs_review");
        log.info("Document {} submitted for review by {}", documentId, authorId);
    }

    /** Approve a document. */
    public void approve(String documentId, String reviewerId) {
        documentStatus.put(documentId, "approved");
        ReviewRecord record = new ReviewRecord(
                UUID.randomUUID().toString(),
                documentId,
                reviewerId,
                "approved",
                "",
                System.currentTimeMillis()
        );
        // computeIfAbsent creates the list once per id, so concurrent first reviews share one list
        // and neither record is lost.
        reviewHistory.computeIfAbsent(documentId, k -> new CopyOnWriteArrayList<>()).add(record);
        // Remove from pending
        List<String> pending = pendingReviews.get(reviewerId);
        if (pending != null) {
            // Removes only the first matching entry, so an id queued twice for one reviewer stays
            // queued once.
            pending.remove(documentId);
        }
        log.info("Document {} approved by {}", documentId, reviewerId);
    }

    /** Reject a document. */
    public void reject(String documentId, String reviewerId, String reason) {
        documentStatus.put(documentId, "rejected");
        ReviewRecord record = new ReviewRecord(
                UUID.randomUUID().toString(),
                documentId,
                reviewerId,
                "rejected",
                reason != null ? reason : "",
                System.currentTimeMillis()
        );
        reviewHistory.computeIfAbsent(documentId, k -> new CopyOnWriteArrayList<>()).add(record);
        // Remove from pending
        List<String> pending = pendingReviews.get(reviewerId);
        if (pending != null) {
            pending.remove(documentId);
        }
        log.info("Document {} rejected by {}: {}", documentId, reviewerId, reason);
    }

    /** Get the review status of a document. */
    public String getDocumentStatus(String documentId) {
        return documentStatus.getOrDefault(documentId, "not_found");
    }

    /** Get all pending reviews for a reviewer. */
    public List<String> getPendingReviews(String reviewerId) {
        // Returns an immutable snapshot, empty for an unknown reviewer, so callers cannot change
        // the queue.
        return List.copyOf(pendingReviews.getOrDefault(reviewerId, List.of()));
    }

    /** Get review history for a document. */
    public List<ReviewRecord> getReviewHistory(String documentId) {
        return List.copyOf(reviewHistory.getOrDefault(documentId, List.of()));
    }

    void addPendingReview(String reviewerId, String documentId) {
        // Adds without checking for duplicates; DocumentationManager.requestReview calls this
        // after submitForReview.
        pendingReviews.computeIfAbsent(reviewerId, k -> new CopyOnWriteArrayList<>()).add(documentId);
    }
}
