/*
 * Keeps documents in a concurrent map keyed by id, where a save replaces any earlier document with
 * the same id. Lookups scan every value: by product with an optional version, or by
 * case-insensitive text across title, content and tags. Each query builds a new list, so later
 * saves do not change a list already returned.
 */
package com.mivetix.core.documentation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Stores and indexes documentation documents in memory. */
public class DocumentRepository {

    private static final Logger log = LoggerFactory.getLogger(DocumentRepository.class);

    private final ConcurrentHashMap<String, Document> store = new ConcurrentHashMap<>();
    /**
     * Raised on each save, including overwrites, and lowered only when a delete removed something;
     * count() reads the map size instead.
     */
    private final AtomicInteger counter = new AtomicInteger(0);

    /** Save a document. */
    public void save(Document document) {
        // The map rejects a null key, but Document's constructor turns a null id into "", so any
        // built document has a key.
        store.put(document.id(), document);
        counter.incrementAndGet();
        log.debug("Document saved: {}", document.id());
    }

    /** Find a document by ID. */
    public Document findById(String documentId) {
        return store.get(documentId);
    }

    /** Find documents by product and version. */
    public List<Document> findByProductAndVersion(String product, String version) {
        // Product must match exactly; a null or empty version matches every version, so ("guide",
        // "") returns all guide documents.
        return store.values().stream()
                .filter(d -> d.product().equals(product)
                        && (version == null || version.isEmpty() || d.version().equals(version)))
                .toList();
    }

    /** Search documents by query string (matches title, content, and tags). */
    public List<Document> search(String query) {
        if (query == null || query.isBlank()) {
            return List.of();
        }
        // Lowercases with the default locale and keeps inner spaces, so "Install Guide" matches
        // only that phrase, in any case.
        String lower = query.toLowerCase();
        return store.values().stream()
                .filter(d -> d.title().toLowerCase().contains(lower)
                        || d.content().toLowerCase().contains(lower)
                        || d.tags().stream().anyMatch(t -> t.toLowerCase().contains(lower)))
                .toList();
    }

    /** Delete a document. */
    public void delete(String documentId) {
        Document removed = store.remove(documentId);
        if (removed != null) {
            counter.decrementAndGet();
            log.debug("Document deleted: {}", documentId);
        }
    }

    /** Get all documents. */
    public List<Document> findAll() {
        return List.copyOf(store.values());
    }

    /** Get document count. */
    public int count() {
        return store.size();
    }
}
