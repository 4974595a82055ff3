/*
 * Entry point for search, wiring together the index, query parsing, spelling correction, ranking
 * and diagnostics passed to the constructor. A search parses the text and runs each token through
 * the spelling corrector. It keeps the synonym list built from the uncorrected tokens, picks
 * visible documents containing at least one corrected token in the title, description or tags, and
 * ranks them. search and advancedSearch follow this same path. suggest and reindex delegate to the
 * spelling corrector and the index manager and record diagnostics.
 */
package com.mivetix.core.search;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceManager {

	private static final Logger log = LoggerFactory.getLogger(SearchServiceManager.class);

	private final IndexManager indexManager;
	private final QueryProcessor queryProcessor;
	private final SpellingCorrector spellingCorrector;
	private final RankingEngine rankingEngine;
	private final SearchDiagnostics searchDiagnostics;

	public SearchServiceManager(IndexManager indexManager, QueryProcessor queryProcessor,
			SpellingCorrector spellingCorrector, RankingEngine rankingEngine, SearchDiagnostics searchDiagnostics) {
		this.indexManager = indexManager;
		this.queryProcessor = queryProcessor;
		this.spellingCorrector = spellingCorrector;
		this.rankingEngine = rankingEngine;
		this.searchDiagnostics = searchDiagnostics;
	}

	public SearchResult search(String query, SearchFilters filters) {
		long start = System.currentTimeMillis();
		// Counted before parsing, so every call is counted, including empty queries.
		searchDiagnostics.recordSearch();

		ParsedQuery parsed = queryProcessor.parse(query);

		List<String> correctedTokens = new ArrayList<>();
		// Tokens are corrected one by one in order, so correctedTokens lines up one-to-one with
		// parsed.tokens().
		for (String token : parsed.tokens()) {
			String corrected = spellingCorrector.correct(token);
			correctedTokens.add(corrected);
		}

		// The expanded tokens still come from the uncorrected query, because expansion happened
		// inside parse before correction.
		ParsedQuery corrected = new ParsedQuery(parsed.original(), correctedTokens, parsed.expandedTokens(), filters);

		List<SearchDocument> allDocs = matching(corrected);
		List<SearchResultItem> items = rankingEngine.rank(allDocs, corrected);

		long tookMs = System.currentTimeMillis() - start;
		log.debug("Search for '{}' completed in {}ms", query, tookMs);
		// totalResults is the full hit count. Without filters, the page is reported as 0 and the
		// page size as 20.
		return new SearchResult(items, items.size(),
			filters != null ? filters.page() : 0,
			filters != null ? filters.pageSize() : 20,
			tookMs);
	}

	public SearchResult advancedSearch(AdvancedSearchRequest request) {
		long start = System.currentTimeMillis();
		searchDiagnostics.recordSearch();

		ParsedQuery parsed = queryProcessor.parse(request.query());
		// The same per-token correction as search, done as a stream; Stream.toList gives an
		// unmodifiable list.
		List<String> correctedTokens = parsed.tokens().stream()
			.map(spellingCorrector::correct)
			.toList();

		ParsedQuery corrected = new ParsedQuery(parsed.original(), correctedTokens, parsed.expandedTokens(), request.filters());

		List<SearchResultItem> items = rankingEngine.rank(matching(corrected), corrected);

		long tookMs = System.currentTimeMillis() - start;
		log.debug("Advanced search for '{}' completed in {}ms", request.query(), tookMs);
		return new SearchResult(items, items.size(),
			request.filters() != null ? request.filters().page() : 0,
			request.filters() != null ? request.filters().pageSize() : 20,
			tookMs);
	}

	/**
	 * Fields are lowercased before contains, while tokens are compared as given. The break stops
	 * at the first matching token, so each document is added at most once, and an empty token list
	 * matches nothing.
	 */
	private List<SearchDocument> matching(ParsedQuery query) {
		List<SearchDocument> result = new ArrayList<>();
		for (SearchDocument doc : indexManager.getDocuments()) {
			for (String token : query.tokens()) {
				if ((doc.title() != null && doc.title().toLowerCase().contains(token))
						|| (doc.description() != null && doc.description().toLowerCase().contains(token))
						|| (doc.tags() != null && doc.tags().stream().anyMatch(t -> t.toLowerCase().contains(token)))) {
					result.add(doc);
					break;
				}
			}
		}
		return result;
	}

	public List<String> suggest(String prefix) {
		// Counted before the blank check, so empty or null prefixes still raise the suggestion
		// total.
		searchDiagnostics.recordSuggestion();
		if (prefix == null || prefix.isBlank()) {
			return List.of();
		}
		List<String> suggestions = spellingCorrector.getSuggestions(prefix, 5);
		log.debug("Suggestions for '{}': {}", prefix, suggestions);
		return suggestions;
	}

	public boolean reindex(String sourceService) {
		log.info("Reindexing source service: {}", sourceService);
		boolean refreshed = indexManager.refreshIndex(sourceService);
		// Whatever refreshIndex returns decides whether the operation counts as a success or a
		// failure in diagnostics.
		searchDiagnostics.recordIndexOperation(refreshed);
		return refreshed;
	}

	public IndexStatus getStatus() {
		// healthy is fixed at true and pendingSources is empty; only the count, size and timestamp
		// come from live state.
		return new IndexStatus(true, indexManager.getDocumentCount(),
			indexManager.getIndexSize(), System.currentTimeMillis(), List.of());
	}
}
