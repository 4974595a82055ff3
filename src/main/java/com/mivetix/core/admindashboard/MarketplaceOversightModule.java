/*
 * Tracks marketplace assets by id and the reports filed against them, and derives approval queues
 * and counts by filtering on the asset status string. Approval and rejection replace the stored
 * record with one carrying the new status and the same other fields. Reports are stored apart from
 * assets, keyed by asset id, so a report can be filed for an id that has no asset.
 */
package com.mivetix.core.admindashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Provides visibility into marketplace operations: asset approval queues,
 * report review, and marketplace analytics.
 */
public class MarketplaceOversightModule {

    private static final Logger log = LoggerFactory.getLogger(MarketplaceOversightModule.class);

    private final Map<String, AssetSummary> assets = new ConcurrentHashMap<>();
    private final Map<String, List<ReportSummary>> assetReports = new ConcurrentHashMap<>();

    public void addAsset(AssetSummary asset) {
        assets.put(asset.assetId(), asset);
    }

    public void addAssetReport(String assetId, ReportSummary report) {
        // The per-asset list is created on the first report; it is copy-on-write because
        // getAssetReports hands out the stored list itself.
        assetReports.computeIfAbsent(assetId, k -> new CopyOnWriteArrayList<>()).add(report);
    }

    public List<AssetSummary> getPendingApprovals() {
        return assets.values().stream()
            .filter(a -> "PENDING".equals(a.status()))
            .collect(Collectors.toList());
    }

    /**
     * Approves whatever the current status; returns false only for an unknown asset id.
     */
    public boolean approveAsset(String assetId) {
        AssetSummary existing = assets.get(assetId);
        if (existing != null) {
            assets.put(assetId, new AssetSummary(assetId, existing.name(), existing.creatorId(),
                "APPROVED", existing.submittedAt()));
            log.info("Asset {} approved", assetId);
            return true;
        }
        return false;
    }

    /**
     * The reason is only logged, not stored on the asset.
     */
    public boolean rejectAsset(String assetId, String reason) {
        AssetSummary existing = assets.get(assetId);
        if (existing != null) {
            assets.put(assetId, new AssetSummary(assetId, existing.name(), existing.creatorId(),
                "REJECTED", existing.submittedAt()));
            log.info("Asset {} rejected: {}", assetId, reason);
            return true;
        }
        return false;
    }

    public List<ReportSummary> getAssetReports(String assetId) {
        // Returns the stored list, not a copy; an unknown id gives an immutable empty list.
        return assetReports.getOrDefault(assetId, List.of());
    }

    /**
     * Four separate scans; statuses other than APPROVED, PENDING and FLAGGED fall into no bucket,
     * so the three counts can sum to less than total.
     */
    public MarketplaceStats getMarketplaceStats() {
        int total = assets.size();
        int published = (int) assets.values().stream().filter(a -> "APPROVED".equals(a.status())).count();
        int pending = (int) assets.values().stream().filter(a -> "PENDING".equals(a.status())).count();
        int flagged = (int) assets.values().stream().filter(a -> "FLAGGED".equals(a.status())).count();
        return new MarketplaceStats(total, published, pending, flagged, 0);
    }

    public int getTotalAssets() { return assets.size(); }

    /**
     * Counts asset ids with at least one report, including ids that have no stored asset.
     */
    public int getReportedAssets() { return (int) assetReports.values().stream().filter(l -> !l.isEmpty()).count(); }
}
