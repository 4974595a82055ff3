/*
 * Combines the catalog, creator registry, ownership store and review moderator into marketplace
 * operations, and records each successful publish, purchase and review in the diagnostics
 * counters. Publishing requires a verified creator. Purchasing requires an existing asset that the
 * user does not yet own. Reviewing requires a prior purchase, so ownership links the purchase and
 * review paths. All state lives in the injected collaborators, and the manager holds none of its
 * own.
 */
package com.mivetix.core.marketplaceservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;

public class MarketplaceServiceManager {

    private static final Logger log = LoggerFactory.getLogger(MarketplaceServiceManager.class);

    private final AssetCatalog assetCatalog;
    private final CreatorRegistry creatorRegistry;
    private final OwnershipStore ownershipStore;
    private final ReviewModerator reviewModerator;
    private final MarketplaceServiceDiagnostics diagnostics;

    public MarketplaceServiceManager(AssetCatalog assetCatalog,
                                     CreatorRegistry creatorRegistry,
                                     OwnershipStore ownershipStore,
                                     ReviewModerator reviewModerator,
                                     MarketplaceServiceDiagnostics diagnostics) {
        this.assetCatalog = assetCatalog;
        this.creatorRegistry = creatorRegistry;
        this.ownershipStore = ownershipStore;
        this.reviewModerator = reviewModerator;
        this.diagnostics = diagnostics;
    }

    public MarketplaceAsset getAsset(String assetId) {
        if (assetId == null) {
            return null;
        }
        return assetCatalog.getAsset(assetId);
    }

    public List<MarketplaceAsset> searchAssets(String query) {
        if (query == null) {
            return List.of();
        }
        return assetCatalog.search(query);
    }

    public boolean publishAsset(String creatorId, MarketplaceAsset asset) {
        if (creatorId == null || asset == null) {
            return false;
        }
        // An unregistered creator also fails here, because isVerified returns false for unknown
        // ids.
        if (!creatorRegistry.isVerified(creatorId)) {
            return false;
        }
        // A duplicate asset id makes addAsset return false, so nothing is counted or logged.
        boolean added = assetCatalog.addAsset(asset);
        if (added) {
            diagnostics.recordPublish();
            log.info("Asset published by creator {}: {}", creatorId, asset.id());
        }
        return added;
    }

    public PurchaseResult purchaseAsset(String userId, String assetId) {
        if (userId == null || assetId == null) {
            return new PurchaseResult(false, null, "Invalid parameters");
        }
        MarketplaceAsset asset = assetCatalog.getAsset(assetId);
        if (asset == null) {
            return new PurchaseResult(false, null, "Asset not found");
        }
        // This check runs before recording so that an existing owner gets a specific message.
        // recordPurchase would also refuse the duplicate, which would surface as "Purchase
        // failed".
        if (ownershipStore.hasPurchased(userId, assetId)) {
            return new PurchaseResult(false, null, "Already owned");
        }
        // The transaction id is generated up front but is returned only when the purchase is
        // recorded.
        String txnId = UUID.randomUUID().toString();
        // The price charged comes from the catalog entry, not from the caller.
        boolean recorded = ownershipStore.recordPurchase(userId, assetId, asset.price());
        if (recorded) {
            diagnostics.recordPurchase();
            log.info("Asset purchased: {} bought {} (txn: {})", userId, assetId, txnId);
            return new PurchaseResult(true, txnId, "Purchase successful");
        }
        return new PurchaseResult(false, null, "Purchase failed");
    }

    public List<MarketplaceAsset> getLibrary(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<String> assetIds = ownershipStore.getUserAssets(userId);
        // Ids whose asset is no longer in the catalog are dropped, so the library can be shorter
        // than the ownership list.
        return assetIds.stream()
                .map(assetCatalog::getAsset)
                .filter(a -> a != null)
                .toList();
    }

    public boolean submitReview(String userId, String assetId, int rating, String comment) {
        if (userId == null || assetId == null) {
            return false;
        }
        if (!ownershipStore.hasPurchased(userId, assetId)) {
            return false;
        }
        // The moderator returns null for a rating outside 1 to 5, which becomes false here with no
        // review counted.
        ReviewRecord record = reviewModerator.submitReview(userId, assetId, rating, comment);
        if (record != null) diagnostics.recordReview();
        return record != null;
    }

    public List<AssetVersion> getAssetVersions(String assetId) {
        if (assetId == null) {
            return List.of();
        }
        MarketplaceAsset asset = assetCatalog.getAsset(assetId);
        if (asset == null) {
            return List.of();
        }
        // Builds a single version entry from the current asset, with a fixed changelog and a size
        // of 0.
        return List.of(new AssetVersion(assetId, asset.version(), "Initial version", asset.createdAt(), 0));
    }

    public boolean deprecateAsset(String assetId) {
        if (assetId == null) {
            return false;
        }
        MarketplaceAsset asset = assetCatalog.getAsset(assetId);
        if (asset == null) {
            return false;
        }
        // Records are immutable, so every field is copied and only status becomes "deprecated".
        // updateAsset then replaces the stored entry.
        MarketplaceAsset deprecated = new MarketplaceAsset(
                asset.id(), asset.name(), asset.description(),
                asset.creatorId(), asset.category(),
                asset.version(), asset.price(),
                "deprecated", asset.createdAt());
        return assetCatalog.updateAsset(assetId, deprecated);
    }
}
