package com.mivetix.core.admindashboard;

/** Aggregated marketplace statistics. */
public record MarketplaceStats(
    int totalAssets,
    int publishedAssets,
    int pendingReview,
    int flaggedAssets,
    long totalDownloads
) {}
