/*
 * Counts of documents by state, as built by the documentation status query; the constructor
 * replaces any negative count with 0.
 */
package com.mivetix.core.documentation;

/** Current status of the documentation set. */
public record DocStatus(
        int totalDocuments,
        int published,
        int draft,
        int needsReview,
        int outdated
) {
    public DocStatus {
        if (totalDocuments < 0) totalDocuments = 0;
        if (published < 0) published = 0;
        if (draft < 0) draft = 0;
        if (needsReview < 0) needsReview = 0;
        if (outdated < 0) outdated = 0;
    }
}
