/*
 * Keeps an updater's channel, status and last check time in atomic fields, so threads can read and
 * set them without locks. checkForUpdate records the check time and returns an UpdateInfo built
 * from constant arguments. downloadUpdate and installUpdate only move the status string on and
 * return true. scheduleUpdateCheck only logs the interval.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class UpdateManager {

    private static final Logger log = LoggerFactory.getLogger(UpdateManager.class);

    private final AtomicReference<String> updateChannel = new AtomicReference<>("stable");
    private final AtomicReference<String> updateStatus = new AtomicReference<>("up-to-date");
    /**
     * Zero until the first checkForUpdate call, so lastChecked() returning 0 means no check has
     * run on this instance.
     */
    private final AtomicLong lastCheckedTime = new AtomicLong(0);

    /**
     * Check for available updates.
     */
    public UpdateInfo checkForUpdate() {
        // Set before the result is built, so the time marks when the check started.
        lastCheckedTime.set(System.currentTimeMillis());

        UpdateInfo info = new UpdateInfo(
            false,
            "1.0.0",
            "https://updates.example/download",
            0L
        );

        log.info("Update check completed", new Object[0]);
        return info;
    }

    /**
     * Download update.
     */
    public boolean downloadUpdate() {
        updateStatus.set("downloading");
        log.info("Update download started", new Object[0]);
        return true;
    }

    /**
     * Install update.
     */
    public boolean installUpdate() {
        updateStatus.set("installing");
        log.info("Update installation started", new Object[0]);
        return true;
    }

    /**
     * Get update status.
     */
    public String getUpdateStatus() {
        return updateStatus.get();
    }

    /**
     * Set update channel.
     */
    public void setUpdateChannel(String channel) {
        // A null channel is ignored without logging, so getUpdateChannel never returns null; it
        // starts as stable.
        if (channel != null) {
            updateChannel.set(channel);
            log.info("Update channel set to: {}", channel);
        }
    }

    /**
     * Get update channel.
     */
    public String getUpdateChannel() {
        return updateChannel.get();
    }

    /**
     * Schedule check for updates.
     */
    public void scheduleUpdateCheck(long intervalMs) {
        if (intervalMs > 0) {
            log.info("Update check scheduled every {} ms", intervalMs);
        }
    }

    /**
     * Get last checked time.
     */
    public long lastChecked() {
        return lastCheckedTime.get();
    }
}
