/*
 * Ranked result items with the total count, the requested page settings and the elapsed
 * milliseconds.
 */
package com.mivetix.core.search;

import java.util.List;

public record SearchResult(List<SearchResultItem> items, int totalResults, int page, int pageSize, long tookMs) {}
