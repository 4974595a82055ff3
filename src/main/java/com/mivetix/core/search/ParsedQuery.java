/*
 * Result of query parsing: the raw text, its lowercase tokens, those tokens plus synonyms, and
 * filters attached later.
 */
package com.mivetix.core.search;

import java.util.List;

public record ParsedQuery(String original, List<String> tokens, List<String> expandedTokens, SearchFilters filters) {}
