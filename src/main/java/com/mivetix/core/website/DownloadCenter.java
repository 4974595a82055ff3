/*
 * Holds downloadable builds keyed by platform and channel, release notes keyed by version, and the
 * advertised latest version. Entries and notes live in concurrent maps. getDownloads and
 * getChecksums build fresh collections from the current entries on each call.
 */
package com.mivetix.core.website;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadCenter {

    private static final Logger log = LoggerFactory.getLogger(DownloadCenter.class);

    private final ConcurrentHashMap<String, DownloadEntry> downloads = new ConcurrentHashMap<>();
    private final Map<String, String> releaseNotes = new ConcurrentHashMap<>();
    private String latestVersion = "1.0.0";

    public void addDownload(DownloadEntry entry) {
        // The key joins platform and channel with a colon, so a second entry for the same pair
        // replaces the first. getDownload must rebuild the key the same way.
        downloads.put(entry.platform() + ":" + entry.channel(), entry);
    }

    public void addReleaseNotes(String version, String notes) {
        releaseNotes.put(version, notes);
    }

    public void setLatestVersion(String version) {
        this.latestVersion = version;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public List<DownloadEntry> getDownloads() {
        // A snapshot copy in hash-map order, unaffected by later additions.
        return List.copyOf(downloads.values());
    }

    public DownloadEntry getDownload(String platform, String channel) {
        return downloads.get(platform + ":" + channel);
    }

    public String getReleaseNotes(String version) {
        return releaseNotes.getOrDefault(version, "No release notes available");
    }

    public Map<String, String> getChecksums(String version) {
        Map<String, String> checksums = new ConcurrentHashMap<>();
        for (DownloadEntry entry : downloads.values()) {
            // Checksum keys use a hyphen, e.g. "windows-stable", unlike the colon keys of the
            // downloads map.
            checksums.put(entry.platform() + "-" + entry.channel(), entry.checksum());
        }
        return checksums;
    }
}
