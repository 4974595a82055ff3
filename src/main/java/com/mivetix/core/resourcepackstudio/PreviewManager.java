/*
 * Tracks which projects are being previewed in a concurrent set and produces screenshot records.
 * Starting a preview also counts it in the shared diagnostics, and stopping it does not undo that
 * count.
 */
package com.mivetix.core.resourcepackstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewManager {

    private static final Logger log = LoggerFactory.getLogger(PreviewManager.class);

    private final Set<String> activePreviews = ConcurrentHashMap.newKeySet();
    private final StudioDiagnostics diagnostics;

    public PreviewManager(StudioDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public record ScreenshotData(String projectId, byte[] data, long timestamp) {}

    public void startPreview(String projectId) {
        // Starting a project that is already in the set leaves the set unchanged but still
        // increments the preview counter.
        activePreviews.add(projectId);
        diagnostics.recordPreview();
        log.info("Preview started: {}", projectId);
    }

    public void stopPreview(String projectId) {
        activePreviews.remove(projectId);
        log.info("Preview stopped: {}", projectId);
    }

    public boolean isPreviewing(String projectId) {
        return activePreviews.contains(projectId);
    }

    /**
     * Works whether or not a preview is active for the project.
     */
    public ScreenshotData captureScreenshot(String projectId) {
        // Placeholder image data: the ASCII bytes "PNG"
        byte[] data = new byte[]{(byte) 0x50, (byte) 0x4E, (byte) 0x47};
        ScreenshotData screenshot = new ScreenshotData(projectId, data, System.currentTimeMillis());
        log.info("Screenshot captured for: {}", projectId);
        return screenshot;
    }

    public Set<String> activePreviews() {
        // Returns a snapshot, so later starts and stops do not show in it.
        return Set.copyOf(activePreviews);
    }
}
