/*
 * Records metadata for uploaded byte arrays under generated ids and keeps a running total of their
 * sizes. The bytes themselves are not kept, only their length and a path-style URL.
 */
package com.mivetix.core.news;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Manages media uploads and storage references. */
public class MediaService {
    private static final Logger log = LoggerFactory.getLogger(MediaService.class);
    private final ConcurrentHashMap<String, MediaAsset> media = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong(1);
    private long totalSize = 0;

    public MediaAsset uploadMedia(String fileName, String type, byte[] data) {
        String id = "media_" + counter.getAndIncrement();
        // With id media_1 and file name a.png, the URL is /media/media_1/a.png. A null data array
        // throws here, before anything is stored.
        MediaAsset asset = new MediaAsset(id, "/media/" + id + "/" + fileName,
            type, fileName, data.length, System.currentTimeMillis());
        media.put(id, asset);
        totalSize += data.length;
        log.info("Uploaded media {} size={}", id, data.length);
        return asset;
    }

    public MediaAsset getMedia(String mediaId) { return media.get(mediaId); }

    public boolean deleteMedia(String mediaId) {
        MediaAsset removed = media.remove(mediaId);
        if (removed != null) {
            // Subtracts the recorded size, so totalSize stays the sum over the assets still held;
            // unknown ids change nothing.
            totalSize -= removed.sizeBytes();
            log.info("Deleted media {}", mediaId);
            return true;
        }
        return false;
    }

    public String getMediaUrl(String mediaId) {
        MediaAsset asset = media.get(mediaId);
        return asset != null ? asset.url() : null;
    }

    public MediaAsset getMediaMetadata(String mediaId) {
        return media.get(mediaId);
    }

    public long getTotalSize() { return totalSize; }
}
