/*
 * Indexable item from a source service, with text fields, tags, locale, a visibility flag, an
 * additive score and version data.
 */
package com.mivetix.core.search;

import java.util.List;

public record SearchDocument(
	String documentId,
	String sourceService,
	String title,
	String description,
	List<String> tags,
	String locale,
	boolean visible,
	long lastUpdated,
	double scoreBoost,
	int contentVersion
) {}
