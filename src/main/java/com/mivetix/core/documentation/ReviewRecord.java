/*
 * One approval or rejection entry; the constructor turns null strings into empty strings, and
 * reviewedAt is a primitive so it is never null.
 */
package com.mivetix.core.documentation;

/** A single review action on a document. */
public record ReviewRecord(
        String id,
        String documentId,
        String reviewerId,
        String decision,
        String reason,
        long reviewedAt
) {
    public ReviewRecord {
        if (id == null) id = "";
        if (documentId == null) documentId = "";
        if (reviewerId == null) reviewerId = "";
        if (decision == null) decision = "";
        if (reason == null) reason = "";
    }
}
