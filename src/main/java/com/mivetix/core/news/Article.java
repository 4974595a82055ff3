package com.mivetix.core.news;

import java.util.List;

/** A news article. */
public record Article(
    String id,
    String title,
    String content,
    String authorId,
    String category,
    List<String> tags,
    String status,
    long publishedAt,
    long updatedAt
) {}
