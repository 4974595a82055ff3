/*
 * Turns raw query text into lowercase, whitespace-split tokens and widens them with a small fixed
 * synonym table built in the constructor. parse runs tokenize and then expandSynonyms and leaves
 * filters null, and applyFilters returns a copy with the filters set. A null query is parsed as
 * the empty string, so the token lists come back empty.
 */
package com.mivetix.core.search;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryProcessor {

	private static final Logger log = LoggerFactory.getLogger(QueryProcessor.class);

	/**
	 * Keys and values are lowercase to match tokenize output. The map is filled only in the
	 * constructor and is only read afterwards.
	 */
	private final Map<String, List<String>> synonyms = new HashMap<>();

	public QueryProcessor() {
		synonyms.put("run", List.of("execute", "launch", "start"));
		synonyms.put("fast", List.of("quick", "rapid", "swift"));
		synonyms.put("big", List.of("large", "huge", "massive"));
		synonyms.put("small", List.of("tiny", "little", "mini"));
		synonyms.put("good", List.of("great", "excellent", "fine"));
	}

	public ParsedQuery parse(String query) {
		if (query == null) {
			query = "";
		}
		List<String> tokens = tokenize(query);
		List<String> expanded = expandSynonyms(tokens);
		return new ParsedQuery(query, tokens, expanded, null);
	}

	public List<String> tokenize(String query) {
		if (query == null || query.isBlank()) {
			return List.of();
		}
		// Trimming before the split avoids a leading empty token, and lowercasing lets later
		// lookups use plain equals and contains; for example, "  Run FAST " gives [run, fast].
		return Arrays.stream(query.toLowerCase().trim().split("\\s+"))
			.filter(t -> !t.isEmpty())
			.toList();
	}

	public List<String> expandSynonyms(List<String> tokens) {
		if (tokens == null) {
			return List.of();
		}
		// Original tokens keep their order and any duplicates, and each synonym is appended once.
		// For example, [run, fast] becomes [run, fast, execute, launch, start, quick, rapid,
		// swift].
		List<String> result = new ArrayList<>(tokens);
		for (String token : tokens) {
			List<String> syns = synonyms.get(token);
			if (syns != null) {
				for (String syn : syns) {
					if (!result.contains(syn)) {
						result.add(syn);
					}
				}
			}
		}
		return result;
	}

	public ParsedQuery applyFilters(ParsedQuery query, SearchFilters filters) {
		return new ParsedQuery(query.original(), query.tokens(), query.expandedTokens(), filters);
	}
}
