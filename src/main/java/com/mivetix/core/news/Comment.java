package com.mivetix.core.news;

/** A comment on a news article. */
public record Comment(
    String id,
    String articleId,
    String authorId,
    String content,
    long createdAt
) {}
