/*
 * Immutable knowledge-base article carrying tags, locale, a version number and an update
 * timestamp.
 */
package com.mivetix.core.supportcenter;

import java.util.List;

public record Article(String id, String title, String content, String category,
                       List<String> tags, String locale, int version, long updatedAt) {}
