/*
 * Carries query text with optional filters, per-field boost weights and a fuzzy-matching flag.
 */
package com.mivetix.core.search;

import java.util.Map;

public record AdvancedSearchRequest(String query, SearchFilters filters, Map<String, Double> fieldBoosts, boolean fuzzy) {}
