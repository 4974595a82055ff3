/*
 * Thread-safe counters for searches, index operations (split into successes and failures) and
 * suggestion requests, plus a queue of error messages that only grows. generateReport reads each
 * counter separately, so a report taken while other threads are recording can mix values from
 * slightly different moments.
 */
package com.mivetix.core.search;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class SearchDiagnostics {

	private static final Logger log = LoggerFactory.getLogger(SearchDiagnostics.class);

	private final AtomicLong searches = new AtomicLong(0);
	private final AtomicLong indexOperations = new AtomicLong(0);
	private final AtomicLong successfulOps = new AtomicLong(0);
	private final AtomicLong failedOps = new AtomicLong(0);
	private final AtomicLong suggestions = new AtomicLong(0);
	private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

	public void recordSearch() {
		searches.incrementAndGet();
	}

	public void recordIndexOperation(boolean success) {
		// Each call bumps the total and exactly one of the two outcome counters, so once calls
		// finish indexOperations equals successfulOps plus failedOps.
		indexOperations.incrementAndGet();
		if (success) {
			successfulOps.incrementAndGet();
		} else {
			failedOps.incrementAndGet();
		}
	}

	public void recordSuggestion() {
		suggestions.incrementAndGet();
	}

	public void recordError(String source, String message) {
		// Stored as "[source] message"; nothing removes entries, so errorCount is the count for
		// the object's whole lifetime.
		errors.add("[" + source + "] " + message);
		log.warn("Search error from {}: {}", source, message);
	}

	public long totalSearches() {
		return searches.get();
	}

	public long totalIndexOperations() {
		return indexOperations.get();
	}

	public long successfulIndexOps() {
		return successfulOps.get();
	}

	public long failedIndexOps() {
		return failedOps.get();
	}

	public long totalSuggestions() {
		return suggestions.get();
	}

	public long errorCount() {
		return errors.size();
	}

	public SearchReport generateReport() {
		long total = successfulOps.get() + failedOps.get();
		// With no index operations the rate is reported as 1.0 instead of dividing by zero; for
		// example, 3 successes and 1 failure give 0.75.
		double successRate = total == 0 ? 1.0 : (double) successfulOps.get() / total;
		// The error list is copied, so the report does not change as later errors arrive.
		return new SearchReport(
			searches.get(),
			indexOperations.get(),
			successfulOps.get(),
			failedOps.get(),
			suggestions.get(),
			errors.size(),
			successRate,
			new ArrayList<>(errors)
		);
	}
}
