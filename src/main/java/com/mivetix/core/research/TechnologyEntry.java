package com.mivetix.core.research;

/**
 * Represents a technology radar entry.
 *
 * @param entryId   unique entry identifier
 * @param name      technology name
 * @param domain    domain classification
 * @param category  category
 * @param maturity  maturity level
 * @param addedAt   timestamp when added
 */
public record TechnologyEntry(
        String entryId,
        String name,
        String domain,
        String category,
        int maturity,
        long addedAt
) {}
