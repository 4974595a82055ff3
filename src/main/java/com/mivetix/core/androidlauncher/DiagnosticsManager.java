/*
 * Counts launches, downloads and errors in atomic counters that any thread may increment, and
 * copies them into an AndroidReport on request; nothing resets them. Launch outcomes go into
 * separate success and failure counters, so once all record calls finish, successful plus failed
 * equals total.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages diagnostics and reporting for the Android launcher.
 * Tracks launches, downloads, and errors.
 */
public class DiagnosticsManager {

    private static final Logger log = LoggerFactory.getLogger(DiagnosticsManager.class);

    private final AtomicLong totalLaunches = new AtomicLong();
    private final AtomicLong successfulLaunches = new AtomicLong();
    private final AtomicLong failedLaunches = new AtomicLong();
    private final AtomicLong totalDownloads = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordLaunch(boolean success) {
        totalLaunches.incrementAndGet();
        if (success) {
            successfulLaunches.incrementAndGet();
        } else {
            failedLaunches.incrementAndGet();
        }
    }

    /**
     * Every call counts as a download whatever the success flag says; the flag and type only reach
     * the log.
     */
    public void recordDownload(String type, boolean success) {
        totalDownloads.incrementAndGet();
        log.info("Download recorded: {} success={}", type, success);
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Error [{}]: {}", source, message);
    }

    public long totalLaunches() {
        return totalLaunches.get();
    }

    public long successfulLaunches() {
        return successfulLaunches.get();
    }

    public long failedLaunches() {
        return failedLaunches.get();
    }

    public long totalDownloads() {
        return totalDownloads.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Each counter is read on its own, so a report taken while launches are being recorded can
     * show a total one higher than success plus failure.
     */
    public AndroidReport generateReport() {
        return new AndroidReport(
                totalLaunches.get(),
                successfulLaunches.get(),
                failedLaunches.get(),
                totalDownloads.get(),
                errorCount.get()
        );
    }
}
