package com.mivetix.core.marketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages download operations for marketplace items.
 *
 * <p>Features include:
 * <ul>
 *     <li>Simulated download with progress tracking</li>
 *     <li>Completed download tracking</li>
 *     <li>Failed download tracking</li>
 * </ul>
 */
public class DownloadManager {


    private static final Logger log = LoggerFactory.getLogger(DownloadManager.class);


    /**
     * Immutable record representing a download result.
     *
     * @param success whether the download succeeded.
     * @param itemId the item identifier.
     * @param path the local file path.
     * @param message result description.
     */
    public record DownloadResult(boolean success, String itemId, String path, String message) {}


    private final ConcurrentMap<String, Double> progress = new ConcurrentHashMap<>();
    private final List<String> completed = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private final CatalogManager catalog;

    /**
     * Create a DownloadManager linked to a catalog.
     *
     * @param catalog the catalog manager for item lookups.
     */
    public DownloadManager(CatalogManager catalog) {
        this.catalog = catalog;
    }

    /**
     * Initiate a download for the given item.
     *
     * @param itemId the unique identifier of the item to download.
     * @return the download result.
     */
    public DownloadResult download(String itemId) {
        if (itemId == null) {
            return new DownloadResult(false, null, null, "Invalid item ID");
        }
        CatalogManager.MarketplaceItem item = catalog.getItem(itemId);
        if (item == null) {
            return new DownloadResult(false, itemId, null, "Item not found: " + itemId);
        }

        // Simulate download start
        progress.put(itemId, 0.0);

        // Simulate completion
        simulateDownload(itemId);

        log.info("Download initiated for item {}", itemId);
        return new DownloadResult(true, itemId, "/downloads/" + itemId + ".zip", "Download completed");
    }

    /**
     * Cancel an in-progress download.
     *
     * @param itemId the item to cancel.
     */
    public void cancelDownload(String itemId) {
        if (itemId == null) {
            return;
        }
        progress.remove(itemId);
        log.info("Download cancelled for item {}", itemId);
    }

    /**
     * Retrieve the current download progress for an item.
     *
     * @param itemId the item identifier.
     * @return the progress value (0-100), or -1 if not active.
     */
    public double getProgress(String itemId) {
        if (itemId == null) {
            return -1.0;
        }
        return progress.getOrDefault(itemId, -1.0);
    }

    /**
     * Return the list of completed downloads.
     *
     * @return a list of completed item identifiers.
     */
    public List<String> completedDownloads() {
        synchronized (completed) {
            return List.copyOf(completed);
        }
    }

    /**
     * Return the list of failed downloads.
     *
     * @return a list of failed item identifiers.
     */
    public List<String> failedDownloads() {
        synchronized (failed) {
            return List.copyOf(failed);
        }
    }

    /**
     * Check if a download is currently active for the given item.
     *
     * @param itemId the item identifier.
     * @return {@code true} if currently downloading, {@code false} otherwise.
     */
    public boolean isDownloading(String itemId) {
        if (itemId == null) {
            return false;
        }
        return progress.containsKey(itemId);
    }

    /**
     * Clear the completed downloads list.
     */
    public void clearCompleted() {
        synchronized (completed) {
            completed.clear();
        }
        log.info("Completed downloads cleared");
    }

    /**
     * Simulate a download process.
     *
     * @param itemId the item being downloaded.
     */
    private void simulateDownload(String itemId) {
        // Set to 100 immediately for simulation
        progress.put(itemId, 100.0);

        synchronized (completed) {
            completed.add(itemId);
        }

        // Remove from active progress
        progress.remove(itemId);
    }
}
