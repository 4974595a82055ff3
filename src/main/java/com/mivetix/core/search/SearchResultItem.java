/*
 * One ranked hit: the document's id, title, description and source, plus its computed score.
 */
package com.mivetix.core.search;

public record SearchResultItem(String documentId, String title, String description, String sourceService, double score) {}
