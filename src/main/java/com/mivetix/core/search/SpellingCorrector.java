/*
 * Suggests spelling corrections and completions from the words of indexed documents. Titles,
 * descriptions and tags are lower-cased, split on runs of characters that are neither letters nor
 * digits, and gathered into a sorted set. The set is rebuilt from the index on every call, so it
 * always reflects the current documents.
 */
package com.mivetix.core.search;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SpellingCorrector {

	private static final Logger log = LoggerFactory.getLogger(SpellingCorrector.class);

	private static final int MAX_DISTANCE = 2;

	private final IndexManager indexManager;

	public SpellingCorrector(IndexManager indexManager) {
		this.indexManager = indexManager;
	}

	private Set<String> words() {
		return indexManager.getDocuments().stream()
			.flatMap(d -> Stream.concat(Stream.of(d.title(), d.description()), d.tags() != null ? d.tags().stream() : Stream.empty()))
			.filter(Objects::nonNull)
			.flatMap(text -> Arrays.stream(text.toLowerCase().split("[^\\p{L}\\p{N}]+")))
			.filter(w -> !w.isEmpty())
			.collect(Collectors.toCollection(TreeSet::new));
	}

	public String correct(String token) {
		Set<String> words = words();
		// The token comes back unchanged when it is null, when there are no words, or when it is
		// already a word. It is not lower-cased first, so "Hero" is later corrected to "hero" at
		// distance 1.
		if (token == null || words.isEmpty() || words.contains(token)) {
			return token;
		}
		String best = token;
		// Starting above the limit means only words within two edits can replace the token.
		// Because the comparison is strict and the set is sorted, the alphabetically first word
		// wins a tie.
		int bestDistance = MAX_DISTANCE + 1;
		for (String word : words) {
			int distance = distance(token, word);
			if (distance < bestDistance) {
				best = word;
				bestDistance = distance;
			}
		}
		if (!best.equals(token)) {
			log.debug("Corrected '{}' to '{}'", token, best);
		}
		return best;
	}

	public List<String> getSuggestions(String prefix, int limit) {
		if (prefix == null) {
			return List.of();
		}
		String lower = prefix.toLowerCase();
		return words().stream().filter(w -> w.startsWith(lower)).limit(Math.max(limit, 0)).toList();
	}

	/**
	 * Levenshtein distance using two rolling rows. The rows swap after each pass, so previous
	 * holds the last computed row at the end; "tset" against "test" gives 2.
	 */
	private static int distance(String a, String b) {
		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			previous[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				// Takes the cheapest of an insertion, a deletion, or a substitution that is free
				// when the characters match.
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[b.length()];
	}
}
