package com.mivetix.core.news;

/** Media asset metadata. */
public record MediaAsset(
    String id,
    String url,
    String type,
    String fileName,
    long sizeBytes,
    long uploadedAt
) {}
