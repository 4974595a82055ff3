package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Checks, starts, and reports iOS update status.
 */
public class UpdateBridge {

    private static final Logger log = LoggerFactory.getLogger(UpdateBridge.class);

    private final AtomicReference<IOSUpdateInfo> latestUpdate = new AtomicReference<>();
    private final AtomicBoolean updateAvailable = new AtomicBoolean(false);
    private final AtomicReference<String> updatingVersion = new AtomicReference<>(null);
    private final AtomicReference<Double> progress = new AtomicReference<>(0.0);

    /**
     * Checks for available iOS update.
     * @return Update info
     */
    public IOSUpdateInfo checkForUpdate() {
        // Always reports that no update is available
        IOSUpdateInfo info = new IOSUpdateInfo(
                false,
                "1.0.0",
                0L,
                ""
        );
        latestUpdate.set(info);
        updateAvailable.set(false);

        return info;
    }

    /**
     * Starts an update.
     * @param version Version string
     */
    public void startUpdate(String version) {
        if (version == null) return;

        updatingVersion.set(version);
        progress.set(0.0);
        log.debug("Update started: {}", version);
    }

    /**
     * Gets update progress.
     * @return Progress value
     */
    public double getUpdateProgress() {
        return progress.get();
    }

    /**
     * Cancels the current update.
     */
    public void cancelUpdate() {
        updatingVersion.set(null);
        progress.set(0.0);
        log.debug("Update cancelled", new Object[0]);
    }

    /**
     * Checks if update is available.
     * @return true if available
     */
    public boolean isUpdateAvailable() {
        return updateAvailable.get();
    }

    /**
     * Sets update availability.
     * @param available Availability status
     */
    public void setUpdateAvailable(boolean available) {
        updateAvailable.set(available);
    }

    /**
     * Sets progress.
     * @param progress Progress value
     */
    public void setProgress(double progress) {
        this.progress.set(progress);
    }

    /**
     * Sets latest update info.
     * @param info Update info
     */
    public void setLatestUpdate(IOSUpdateInfo info) {
        latestUpdate.set(info);
        if (info != null) {
            updateAvailable.set(info.available());
        }
    }
}
