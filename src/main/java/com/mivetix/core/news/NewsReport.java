package com.mivetix.core.news;

/** News system report snapshot. */
public record NewsReport(
    long totalArticles,
    long publishedArticles,
    long draftArticles,
    long totalComments,
    long totalMedia,
    long errorCount,
    long generatedAt
) {}
