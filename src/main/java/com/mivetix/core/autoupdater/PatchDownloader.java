/*
 * Tracks downloads per update id in two maps: patches holds where each download lives, and
 * progress holds its completion fraction. downloadPatch and downloadFull fill both maps at once
 * with progress 1.0. cancelDownload clears only the progress entry, while verifyPatch and
 * getDownloadedPatches read patches alone, so a cancelled id still counts as downloaded.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PatchDownloader downloads update patches and full packages.
 */
public class PatchDownloader {
    private static final Logger log = LoggerFactory.getLogger(PatchDownloader.class);
    private final ConcurrentHashMap<String, Double> progress = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> patches = new ConcurrentHashMap<>();

    public PatchResult downloadPatch(String updateId, String patchUrl) {
        if (updateId == null || patchUrl == null) {
            // A null updateId comes back as null in the result, with an empty path.
            return new PatchResult(false, updateId, "", "Invalid arguments");
        }

        String patchPath = "/patches/" + updateId + ".patch";
        patches.put(updateId, patchPath);
        progress.put(updateId, 1.0);
        log.info("Patch downloaded: {} from {}", updateId, patchUrl);
        return new PatchResult(true, updateId, patchPath, "Downloaded successfully");
    }

    public boolean downloadFull(String updateId, String packageUrl) {
        if (updateId == null || packageUrl == null) return false;

        // The stored value here is the package URL itself, whereas downloadPatch stores a
        // /patches/<id>.patch path.
        patches.put(updateId, packageUrl);
        progress.put(updateId, 1.0);
        log.info("Full package downloaded: {}", updateId);
        return true;
    }

    public void cancelDownload(String updateId) {
        progress.remove(updateId);
        log.info("Download cancelled: {}", updateId);
    }

    public double getProgress(String updateId) {
        // Unknown or cancelled ids report 0.0, and a null id throws NullPointerException because
        // ConcurrentHashMap rejects null keys.
        return progress.getOrDefault(updateId, 0.0);
    }

    public List<String> getDownloadedPatches() {
        // Returns update ids, not paths, in the map's iteration order.
        return List.copyOf(patches.keySet());
    }

    public boolean verifyPatch(String updateId) {
        return patches.containsKey(updateId);
    }
}
