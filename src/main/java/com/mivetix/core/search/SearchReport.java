/*
 * Snapshot of search diagnostics counters, the index success rate and a copy of the recorded error
 * messages.
 */
package com.mivetix.core.search;

import java.util.List;

public record SearchReport(
	long totalSearches,
	long totalIndexOperations,
	long successfulIndexOps,
	long failedIndexOps,
	long totalSuggestions,
	long errorCount,
	double successRate,
	List<String> recentErrors
) {}
