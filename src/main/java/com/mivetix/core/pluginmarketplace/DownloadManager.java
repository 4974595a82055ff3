/*
 * Simulates fetching catalog plugins. download looks the id up in the catalog, steps a progress
 * value up to 100, records the id as completed and returns a jar path built from the id and
 * version. install succeeds only for ids whose download completed and that are not yet installed,
 * so download must come first. A progress entry exists only while a download loop is running.
 */
package com.mivetix.core.pluginmarketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin download management.
 */
public class DownloadManager {

    private static final Logger log = LoggerFactory.getLogger(DownloadManager.class);

    public record PluginDownloadResult(
        boolean success,
        String pluginId,
        String path,
        String message
    ) {}

    /**
     * Percent from 0 to 100 for each plugin currently downloading.
     */
    private final Map<String, Double> progressMap = new ConcurrentHashMap<>();
    private final List<String> completed = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private final List<String> installed = new ArrayList<>();
    private final CatalogManager catalogManager;

    public DownloadManager(CatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

    public PluginDownloadResult download(String pluginId) {
        CatalogManager.MarketplacePlugin plugin = catalogManager.getPlugin(pluginId);
        // Unknown ids are recorded as failed, and no path is returned.
        if (plugin == null) {
            failed.add(pluginId);
            return new PluginDownloadResult(false, pluginId, null, "Plugin not found: " + pluginId);
        }

        // Simulated transfer: progress advances in 10% steps, nothing is fetched.
        progressMap.put(pluginId, 0.0);
        for (int i = 1; i <= 10; i++) {
            progressMap.put(pluginId, i * 10.0);
            // On interrupt the flag is restored and the loop ends early. The steps below still run
            // and report success.
            try { Thread.sleep(1); } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        completed.add(pluginId);
        progressMap.remove(pluginId);

        // For example, id "maps" with version "1.2" gives "/plugins/maps/1.2.jar".
        String path = "/plugins/" + pluginId + "/" + plugin.version() + ".jar";
        log.info("Downloaded plugin: {}", pluginId);
        return new PluginDownloadResult(true, pluginId, path, "Downloaded successfully");
    }

    public void cancelDownload(String pluginId) {
        // Drops the progress entry, so getProgress then reads 0.
        progressMap.remove(pluginId);
        log.info("Download cancelled: {}", pluginId);
    }

    public double getProgress(String pluginId) {
        // Absent ids read 0, so finished, unknown and never-started downloads all look the same.
        return progressMap.getOrDefault(pluginId, 0.0);
    }

    public List<String> completedDownloads() { return List.copyOf(completed); }
    public List<String> failedDownloads() { return List.copyOf(failed); }

    public boolean install(String pluginId) {
        // Requiring a completed download and no prior install makes a second install of the same
        // id return false.
        if (completed.contains(pluginId) && !installed.contains(pluginId)) {
            installed.add(pluginId);
            log.info("Plugin installed: {}", pluginId);
            return true;
        }
        return false;
    }

    public boolean uninstall(String pluginId) {
        boolean removed = installed.remove(pluginId);
        if (removed) {
            log.info("Plugin uninstalled: {}", pluginId);
        }
        return removed;
    }
}
