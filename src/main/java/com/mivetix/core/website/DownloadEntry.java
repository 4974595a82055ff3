/*
 * One build for a platform and channel. Nulls become empty strings, except channel, which defaults
 * to "stable", and negative sizes become zero.
 */
package com.mivetix.core.website;

public record DownloadEntry(String platform, String channel, String url, String checksum, long sizeBytes) {

    public DownloadEntry {
        if (platform == null) platform = "";
        if (channel == null) channel = "stable";
        if (url == null) url = "";
        if (checksum == null) checksum = "";
        if (sizeBytes < 0) sizeBytes = 0;
    }
}
