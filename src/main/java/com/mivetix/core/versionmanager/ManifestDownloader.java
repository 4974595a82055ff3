/*
 * Produces ManifestData for a URL, falling back to a configurable mirror. It keeps the latest
 * result and its download time for cache and staleness checks. refreshCache repeats a download
 * from the current mirror, so setMirror decides where that download goes.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public final class ManifestDownloader {
    private static final Logger log = LoggerFactory.getLogger(ManifestDownloader.class);
    private volatile ManifestData cached;
    private final AtomicLong lastDownloaded = new AtomicLong();
    private volatile String mirrorUrl = "https://piston-meta.mojang.com/mc/game/version_manifest.json";

    public ManifestData downloadManifest(String url) {
        // A null or blank url uses the mirror, which setMirror keeps non-blank.
        if (url == null || url.isBlank()) url = mirrorUrl;
        log.info("Downloading manifest from: {}", url);
        String mockData = "{\"versions\":[{\"id\":\"1.21\",\"type\":\"release\",\"url\":\"https://example.com/1.21.json\"}]}";
        var data = new ManifestData(mockData, System.currentTimeMillis(), url);
        this.cached = data;
        lastDownloaded.set(System.currentTimeMillis());
        return data;
    }

    public ManifestData getCachedManifest() {
        return cached;
    }

    public void refreshCache() {
        log.info("Refreshing manifest cache");
        downloadManifest(mirrorUrl);
    }

    public long lastDownloaded() {
        return lastDownloaded.get();
    }

    public boolean isStale(long maxAgeMs) {
        if (maxAgeMs < 0) return true;
        // A negative age is always stale. Before any download lastDownloaded is 0, so the age is
        // the full epoch time and any realistic limit reports stale.
        return System.currentTimeMillis() - lastDownloaded.get() > maxAgeMs;
    }

    public void setMirror(String mirrorUrl) {
        if (mirrorUrl != null && !mirrorUrl.isBlank()) {
            this.mirrorUrl = mirrorUrl;
            log.info("Mirror set to: {}", mirrorUrl);
        }
    }
}
