package com.mivetix.core.admindashboard;

import java.util.List;

/** Marketplace oversight data: approval queue, totals, and report counts. */
public record MarketplaceOversight(
    List<AssetSummary> pendingApprovals,
    int totalAssets,
    int reportedAssets
) {}
