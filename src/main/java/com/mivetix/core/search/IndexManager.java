/*
 * Keeps an in-memory index of documents keyed by document id, together with a running byte
 * estimate of its contents. Every insert, replacement and removal adjusts indexSize through
 * estimateSize, so the counter tracks what the map holds at that moment. getDocuments serves only
 * visible documents, while getDocumentCount also counts hidden ones.
 */
package com.mivetix.core.search;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class IndexManager {

	private static final Logger log = LoggerFactory.getLogger(IndexManager.class);

	private final ConcurrentMap<String, SearchDocument> index = new ConcurrentHashMap<>();
	private final AtomicLong indexSize = new AtomicLong(0);

	public boolean indexDocument(SearchDocument document) {
		if (document == null || document.documentId() == null) {
			return false;
		}
		// put replaces any document with the same id. Subtracting the old estimate and then adding
		// the new one keeps the total right; for example, replacing a 40-byte entry with a 60-byte
		// one moves the size by +20.
		SearchDocument previous = index.put(document.documentId(), document);
		if (previous != null) {
			indexSize.addAndGet(-estimateSize(previous));
		}
		indexSize.addAndGet(estimateSize(document));
		log.debug("Indexed document: {}", document.documentId());
		return true;
	}

	public int bulkIndex(List<SearchDocument> documents) {
		if (documents == null) {
			return 0;
		}
		int count = 0;
		// Null entries and entries without an id are skipped rather than failing the batch, so the
		// returned count can be below the list size.
		for (SearchDocument doc : documents) {
			if (indexDocument(doc)) {
				count++;
			}
		}
		log.info("Bulk indexed {} documents", count);
		return count;
	}

	public boolean removeDocument(String documentId) {
		SearchDocument removed = index.remove(documentId);
		if (removed != null) {
			indexSize.addAndGet(-estimateSize(removed));
			log.debug("Removed document: {}", documentId);
			return true;
		}
		return false;
	}

	public boolean refreshIndex(String sourceService) {
		return true;
	}

	public long getIndexSize() {
		return indexSize.get();
	}

	public List<SearchDocument> getDocuments() {
		// Hidden documents stay in the index and in the size estimate, but they are filtered out
		// of what search sees.
		return index.values().stream().filter(SearchDocument::visible).toList();
	}

	public int getDocumentCount() {
		return index.size();
	}

	// Rough estimate: two bytes per character of each text field
	private long estimateSize(SearchDocument doc) {
		if (doc == null) return 0;
		long size = 0;
		if (doc.documentId() != null) size += doc.documentId().length() * 2L;
		if (doc.title() != null) size += doc.title().length() * 2L;
		if (doc.description() != null) size += doc.description().length() * 2L;
		if (doc.sourceService() != null) size += doc.sourceService().length() * 2L;
		// Each tag also counts two bytes per character; for example, tags "ui" and "core" add 4 +
		// 8 = 12.
		if (doc.tags() != null) size += doc.tags().stream().mapToLong(t -> t.length() * 2L).sum();
		if (doc.locale() != null) size += doc.locale().length() * 2L;
		return size;
	}
}
