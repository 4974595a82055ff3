/*
 * Search constraints: category, locale, tags, sort key, and page number and size.
 */
package com.mivetix.core.search;

import java.util.List;

public record SearchFilters(String category, String locale, List<String> tags, String sortBy, int page, int pageSize) {}
