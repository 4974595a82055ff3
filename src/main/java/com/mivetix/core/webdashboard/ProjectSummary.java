/*
 * Immutable project entry; a rename in ProjectHub builds a new one.
 */
package com.mivetix.core.webdashboard;

public record ProjectSummary(String id, String name, String type, long updatedAt, String thumbnailUrl) {}
