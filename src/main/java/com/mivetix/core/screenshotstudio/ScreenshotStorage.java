/*
 * Holds screenshots in memory by id and keeps a running byte total that follows each save, replace
 * and delete. The total comes from each record's sizeBytes field, not from its data array.
 */
package com.mivetix.core.screenshotstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ScreenshotStorage {

    private static final Logger log = LoggerFactory.getLogger(ScreenshotStorage.class);

    private final Map<String, Screenshot> screenshots = new ConcurrentHashMap<>();
    /**
     * Sum of sizeBytes over stored screenshots. It is adjusted from the results of put and remove,
     * so replaced or deleted entries are subtracted.
     */
    private final AtomicLong totalSizeBytes = new AtomicLong();

    public Screenshot save(Screenshot screenshot) {
        Screenshot old = screenshots.put(screenshot.screenshotId(), screenshot);
        // Saving over an existing id first subtracts the old size. Saving 10 bytes and then 5
        // under one id leaves 10 - 10 + 5 = 5.
        if (old != null) {
            totalSizeBytes.addAndGet(-old.sizeBytes());
        }
        totalSizeBytes.addAndGet(screenshot.sizeBytes());
        log.info("Saved screenshot '{}'", screenshot.screenshotId());
        return screenshot;
    }

    public Screenshot getScreenshot(String screenshotId) {
        // Returns null for an unknown id.
        return screenshots.get(screenshotId);
    }

    public List<Screenshot> listScreenshots() {
        return List.copyOf(screenshots.values());
    }

    public boolean deleteScreenshot(String screenshotId) {
        Screenshot removed = screenshots.remove(screenshotId);
        if (removed != null) {
            totalSizeBytes.addAndGet(-removed.sizeBytes());
            log.info("Deleted screenshot '{}'", screenshotId);
            return true;
        }
        return false;
    }

    public int getTotalCount() {
        return screenshots.size();
    }

    public long getTotalSizeBytes() {
        return totalSizeBytes.get();
    }

    public String getStoragePath() {
        // Constant string, not derived from any stored state.
        return "/screenshots";
    }
}
