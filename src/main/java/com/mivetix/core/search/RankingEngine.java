/*
 * Scores each document against a parsed query and returns the documents best first. The score
 * starts at 1.0 and is multiplied by the per-document boost set through applyBoost. It then gains
 * fixed points for every token found in tags, title and description, and finally the document's
 * own scoreBoost is added.
 */
package com.mivetix.core.search;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RankingEngine {

	private static final Logger log = LoggerFactory.getLogger(RankingEngine.class);

	/**
	 * Boosts keyed by document id; an id with no entry reads as 1.0, which leaves the base score
	 * unchanged.
	 */
	private final ConcurrentMap<String, Double> boosts = new ConcurrentHashMap<>();

	public List<SearchResultItem> rank(List<SearchDocument> documents, ParsedQuery query) {
		if (documents == null) {
			return List.of();
		}
		List<SearchResultItem> results = new ArrayList<>();
		for (SearchDocument doc : documents) {
			if (doc == null) {
				continue;
			}
			double score = computeScore(doc, query);
			SearchResultItem item = new SearchResultItem(
				doc.documentId(),
				doc.title(),
				doc.description(),
				doc.sourceService(),
				score
			);
			results.add(item);
		}
		// Sorted by descending score. List.sort is stable, so equal scores keep their input order.
		results.sort(Comparator.comparingDouble(SearchResultItem::score).reversed());
		return results;
	}

	public void applyBoost(String documentId, double boost) {
		boosts.put(documentId, boost);
		log.debug("Applied boost {} to document '{}'", boost, documentId);
	}

	public double getBoost(String documentId) {
		return boosts.getOrDefault(documentId, 1.0);
	}

	private double computeScore(SearchDocument doc, ParsedQuery query) {
		double score = 1.0;
		// With no query every document scores exactly 1.0, and neither boost applies.
		if (query == null) {
			return score;
		}
		double boost = boosts.getOrDefault(doc.documentId(), 1.0);
		// The boost scales only the base of 1.0, so it shifts the total by a fixed amount rather
		// than scaling the match points added below.
		score *= boost;
		if (doc.tags() != null && query.tokens() != null) {
			for (String token : query.tokens()) {
				// Points are added per token per tag, so one token matching three tags adds 6.0.
				// For example, a boost of 2.0, with "run" in one tag and in the title, plus a
				// scoreBoost of 0.5, gives 2.0 + 2.0 + 3.0 + 0.5 = 7.5.
				for (String tag : doc.tags()) {
					if (tag.toLowerCase().contains(token)) {
						score += 2.0;
					}
				}
			}
		}
		if (doc.title() != null && query.tokens() != null) {
			for (String token : query.tokens()) {
				if (doc.title().toLowerCase().contains(token)) {
					score += 3.0;
				}
			}
		}
		if (doc.description() != null && query.tokens() != null) {
			for (String token : query.tokens()) {
				if (doc.description().toLowerCase().contains(token)) {
					score += 1.5;
				}
			}
		}
		score += doc.scoreBoost();
		return score;
	}
}
