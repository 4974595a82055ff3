/*
 * Changes a stored document's published state by saving a rebuilt copy into the shared repository,
 * and keeps its own map from document id to the last published version. Publishing sets the given
 * version, status "published" and the current time; unpublishing keeps the version, sets status
 * "draft" and drops the map entry. Queries read back through the repository, while index and
 * bundle generation only count documents and log.
 */
package com.mivetix.core.documentation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Publishes documents and tracks search index and offline bundle generation. */
public class PublishingPipeline {

    private static final Logger log = LoggerFactory.getLogger(PublishingPipeline.class);

    private final DocumentRepository repository;
    /**
     * Holds an entry only between a publish and an unpublish of the same id; republishing
     * overwrites it with the newer version.
     */
    private final ConcurrentHashMap<String, String> publishedVersions = new ConcurrentHashMap<>();
    private final AtomicInteger searchIndexCount = new AtomicInteger(0);

    public PublishingPipeline(DocumentRepository repository) {
        this.repository = repository;
    }

    /** Publish a document at a given version. */
    public boolean publish(String documentId, String version) {
        // A missing id returns false before anything is saved or recorded.
        Document doc = repository.findById(documentId);
        if (doc == null) {
            log.warn("Cannot publish document {}: not found", documentId);
            return false;
        }
        // Records are immutable, so every field is copied into a new Document; the save then
        // replaces the old one under the same id.
        Document updated = new Document(
                doc.id(), doc.title(), doc.content(), doc.product(),
                version, doc.audience(), doc.tags(), doc.locale(),
                "published", doc.owner(), System.currentTimeMillis()
        );
        repository.save(updated);
        publishedVersions.put(documentId, version);
        log.info("Document {} published as version {}", documentId, version);
        return true;
    }

    /** Unpublish a document. */
    public boolean unpublish(String documentId) {
        Document doc = repository.findById(documentId);
        if (doc == null) {
            log.warn("Cannot unpublish document {}: not found", documentId);
            return false;
        }
        Document updated = new Document(
                doc.id(), doc.title(), doc.content(), doc.product(),
                doc.version(), doc.audience(), doc.tags(), doc.locale(),
                "draft", doc.owner(), System.currentTimeMillis()
        );
        repository.save(updated);
        publishedVersions.remove(documentId);
        log.info("Document {} unpublished", documentId);
        return true;
    }

    /** Get all published documents for a product and version. */
    public List<Document> getPublishedDocuments(String product, String version) {
        // With an empty version this returns published documents of every version of the product.
        List<Document> all = repository.findByProductAndVersion(product, version);
        return all.stream()
                .filter(d -> "published".equals(d.status()))
                .toList();
    }

    /** Get the published version of a document. */
    public String getPublishedVersion(String documentId) {
        // Null when the document was never published here or was unpublished since.
        return publishedVersions.get(documentId);
    }

    /** Record the search index size as the current document count. */
    public int generateSearchIndex() {
        int count = repository.count();
        // Overwrites the previous value rather than adding to it, so two calls with 40 documents
        // leave 40.
        searchIndexCount.set(count);
        log.info("Search index generated with {} entries", count);
        return count;
    }

    /** Log an offline documentation bundle for a version. */
    public boolean generateOfflineBundle(String version) {
        List<Document> docs = repository.findByProductAndVersion("", version);
        log.info("Offline bundle generated for version {} with {} documents", version, docs.size());
        // Returns true on every call; the list is read only for the logged count.
        return true;
    }
}
