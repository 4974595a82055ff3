package com.mivetix.core.marketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Central facade for the marketplace subsystem, coordinating all marketplace
 * operations including catalog browsing, search, purchasing, downloading,
 * reviewing, and diagnostics.
 *
 * <p>The {@code MarketplaceManager} integrates:
 * <ul>
 *     <li>{@link CatalogManager} — stores and retrieves marketplace items</li>
 *     <li>{@link SearchManager} — full-text, category, and price range search</li>
 *     <li>{@link PurchaseManager} — item purchases, refunds, and revenue tracking</li>
 *     <li>{@link DownloadManager} — item download simulation and progress tracking</li>
 *     <li>{@link ReviewManager} — item ratings and reviews</li>
 *     <li>{@link MarketplaceDiagnostics} — operation counters and error tracking</li>
 * </ul>
 */
public class MarketplaceManager {


    private static final Logger log = LoggerFactory.getLogger(MarketplaceManager.class);


    private final CatalogManager catalog;
    private final SearchManager search;
    private final PurchaseManager purchase;
    private final DownloadManager download;
    private final ReviewManager review;
    private final MarketplaceDiagnostics diagnostics;

    /**
     * Create a MarketplaceManager with all subsystems initialized.
     */
    public MarketplaceManager() {
        this.catalog = new CatalogManager();
        this.diagnostics = new MarketplaceDiagnostics();
        this.search = new SearchManager(catalog, diagnostics);
        this.purchase = new PurchaseManager(catalog);
        this.download = new DownloadManager(catalog);
        this.review = new ReviewManager();
    }

    /**
     * Create a MarketplaceManager with pre-injected subsystems.
     */
    public MarketplaceManager(CatalogManager catalog, SearchManager search,
                              PurchaseManager purchase, DownloadManager download,
                              ReviewManager review, MarketplaceDiagnostics diagnostics) {
        this.catalog = catalog;
        this.search = search;
        this.purchase = purchase;
        this.download = download;
        this.review = review;
        this.diagnostics = diagnostics;
    }

    /**
     * Add an item to the catalog.
     *
     * @param item the marketplace item to add.
     * @return {@code true} if added successfully.
     */
    public boolean addItem(CatalogManager.MarketplaceItem item) {
        return catalog.addItem(item);
    }

    /**
     * Purchase an item.
     *
     * @param playerId the purchasing player.
     * @param itemId the item to purchase.
     * @return the purchase result.
     */
    public PurchaseManager.PurchaseResult purchaseItem(String playerId, String itemId) {
        PurchaseManager.PurchaseResult result = purchase.purchase(playerId, itemId);
        if (result.success()) {
            diagnostics.recordPurchase(itemId);
        }
        return result;
    }

    /**
     * Download an item.
     *
     * @param itemId the item to download.
     * @return the download result.
     */
    public DownloadManager.DownloadResult downloadItem(String itemId) {
        DownloadManager.DownloadResult result = download.download(itemId);
        if (result.success()) {
            diagnostics.recordDownload(itemId);
            catalog.updateItem(itemId, i -> new CatalogManager.MarketplaceItem(i.id(), i.name(), i.creatorId(),
                    i.category(), i.price(), i.rating(), i.downloads() + 1, i.featured(), i.version()));
        }
        return result;
    }

    /**
     * Add a review for an item.
     *
     * @param itemId the item to review.
     * @param playerId the reviewing player.
     * @param rating the rating (1-5 stars).
     * @param comment the review comment.
     * @return {@code true} if the review was added.
     */
    public boolean addReview(String itemId, String playerId, int rating, String comment) {
        boolean added = review.addReview(itemId, playerId, rating, comment);
        if (added) {
            diagnostics.recordReview(itemId);
            double average = review.getAverageRating(itemId);
            catalog.updateItem(itemId, i -> new CatalogManager.MarketplaceItem(i.id(), i.name(), i.creatorId(),
                    i.category(), i.price(), average, i.downloads(), i.featured(), i.version()));
        }
        return added;
    }

    /**
     * Get the catalog subsystem.
     *
     * @return the catalog manager.
     */
    public CatalogManager catalog() {
        return catalog;
    }

    /**
     * Get the search subsystem.
     *
     * @return the search manager.
     */
    public SearchManager search() {
        return search;
    }

    /**
     * Get the purchase subsystem.
     *
     * @return the purchase manager.
     */
    public PurchaseManager purchase() {
        return purchase;
    }

    /**
     * Get the download subsystem.
     *
     * @return the download manager.
     */
    public DownloadManager download() {
        return download;
    }

    /**
     * Get the review subsystem.
     *
     * @return the review manager.
     */
    public ReviewManager review() {
        return review;
    }

    /**
     * Get the diagnostics subsystem.
     *
     * @return the marketplace diagnostics.
     */
    public MarketplaceDiagnostics diagnostics() {
        return diagnostics;
    }
}
