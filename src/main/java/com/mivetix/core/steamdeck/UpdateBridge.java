/*
 * Tracks an update flow through atomic fields. checkForUpdates records the latest payload,
 * downloadUpdate marks a download and resets progress, applyUpdate completes it, and cancelUpdate
 * returns to idle. Each field is written separately, so a reader can see a partly changed state.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class UpdateBridge {
    private static final Logger log = LoggerFactory.getLogger(UpdateBridge.class);
    private final AtomicReference<UpdatePayload> latestPayload = new AtomicReference<>();
    private final AtomicReference<Double> progress = new AtomicReference<>(0.0);
    private final AtomicBoolean downloading = new AtomicBoolean(false);

    public UpdatePayload checkForUpdates() {
        // Always reports that no update is available, with version "1.0.0" and size 0, and
        // overwrites any payload set earlier.
        var payload = new UpdatePayload(false, "1.0.0", 0, "");
        latestPayload.set(payload);
        return payload;
    }

    public boolean downloadUpdate(String version) {
        if (version == null) return false;
        downloading.set(true);
        progress.set(0.0);
        log.debug("Downloading update: {}", version);
        return true;
    }

    public boolean applyUpdate() {
        // Simulated outcome: succeeds about 90% of the time
        boolean success = Math.random() > 0.1;
        // On failure nothing changes, so downloading and progress keep their previous values;
        // 100.0 marks completion on a 0 to 100 scale.
        if (success) {
            downloading.set(false);
            progress.set(100.0);
            log.debug("Update applied successfully");
        }
        return success;
    }

    public double getProgress() {
        return progress.get();
    }

    public void cancelUpdate() {
        downloading.set(false);
        progress.set(0.0);
        log.debug("Update cancelled");
    }

    public void setProgress(double progress) {
        this.progress.set(progress);
    }

    public void setLatestPayload(UpdatePayload payload) {
        this.latestPayload.set(payload);
    }
}
