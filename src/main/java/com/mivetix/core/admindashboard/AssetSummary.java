package com.mivetix.core.admindashboard;

/** Marketplace asset summary. */
public record AssetSummary(
    String assetId,
    String name,
    String creatorId,
    String status,
    long submittedAt
) {}
