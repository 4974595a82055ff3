/*
 * Starts a download session from an InstallPlan by creating one pending segment per package. It
 * keeps volatile pause and cancel flags plus atomic totals that are used for progress.
 * startDownloads resets the flags and totals before filling the active map. cancelDownloads
 * empties that map, and retryFailed moves segments from the failed list back into it, keyed by
 * url. Pause and resume only change their flag and log.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handles download sessions, segment tracking, and progress tracking.
 */
public class DownloadCoordinator {
    private static final Logger log = LoggerFactory.getLogger(DownloadCoordinator.class);

    private final ConcurrentHashMap<String, DownloadSegment> activeDownloads = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<DownloadSegment> failedDownloads = new CopyOnWriteArrayList<>();
    private final AtomicLong totalProgress = new AtomicLong(0);
    private final AtomicLong totalSize = new AtomicLong(0);
    private final AtomicInteger maxConcurrent = new AtomicInteger(4);
    private volatile boolean paused = false;
    private volatile boolean cancelled = false;
    private volatile DownloadSession currentSession;

    public DownloadSession startDownloads(InstallPlan plan) {
        if (plan == null) {
            log.warn("Cannot start downloads for null plan");
            return null;
        }

        cancelled = false;
        paused = false;
        String sessionId = UUID.randomUUID().toString();
        // The file count includes assets, but only packages get segments below.
        int fileCount = plan.packages().size() + plan.assets().size();
        long totalBytes = plan.estimatedSize();

        totalSize.set(totalBytes);
        totalProgress.set(0);

        for (String pkg : plan.packages()) {
            String dest = "/downloads/" + pkg;
            // Bytes are split evenly by integer division over all files. For example, 4000 bytes
            // across three packages and one asset give 1000 per segment. Math.max keeps an empty
            // plan from dividing by zero.
            activeDownloads.put(pkg, new DownloadSegment(pkg, dest, "pending", 0, totalBytes / Math.max(1, fileCount)));
        }

        currentSession = new DownloadSession(sessionId, fileCount, totalBytes);
        log.info("Download session started: {} ({} files, {} bytes)", sessionId, fileCount, totalBytes);
        return currentSession;
    }

    public void pauseDownloads() {
        paused = true;
        log.info("Downloads paused");
    }

    public void resumeDownloads() {
        paused = false;
        log.info("Downloads resumed");
    }

    public void cancelDownloads() {
        cancelled = true;
        activeDownloads.clear();
        log.info("Downloads cancelled");
    }

    public double getProgress() {
        // A session with zero total size reports 0 instead of dividing by zero, and the result is
        // capped at 1.0.
        if (totalSize.get() == 0) return 0.0;
        return Math.min(1.0, (double) totalProgress.get() / totalSize.get());
    }

    public List<DownloadSegment> getActiveDownloads() {
        return List.copyOf(activeDownloads.values());
    }

    public List<DownloadSegment> getFailedDownloads() {
        return List.copyOf(failedDownloads);
    }

    public void retryFailed() {
        for (DownloadSegment seg : failedDownloads) {
            // Keyed by url, the same key startDownloads uses, so a retried segment replaces any
            // active segment of that name.
            activeDownloads.put(seg.url(), seg);
            log.info("Retrying download: {}", seg.url());
        }
        failedDownloads.clear();
    }

    public void setMaxConcurrent(int max) {
        // Values below 1 are raised to 1, so 0 becomes 1.
        maxConcurrent.set(Math.max(1, max));
        log.info("Max concurrent downloads set to {}", maxConcurrent.get());
    }
}
