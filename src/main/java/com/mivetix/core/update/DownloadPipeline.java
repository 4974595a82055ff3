/*
 * Tracks a download state for each component id in a concurrent map, moving a component through
 * DOWNLOADING to COMPLETED or FAILED in one synchronous call. Success depends only on whether the
 * component carries a non-null, non-empty integrity hash. Pause and resume only overwrite the
 * recorded state and do not touch a download in progress.
 */
package com.mivetix.core.update;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadPipeline {

    private static final Logger log = LoggerFactory.getLogger(DownloadPipeline.class);
    private final Map<String, DownloadState> downloads = new ConcurrentHashMap<>();
    private final UpdateStore store;

    public enum DownloadState { QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED }

    public DownloadPipeline(UpdateStore store) {
        this.store = store;
    }

    /**
     * Runs on the calling thread. DOWNLOADING is written before the check, so a concurrent state()
     * call can briefly see it, and the final state replaces any earlier one for the same id.
     */
    public boolean startDownload(UpdateComponent component) {
        String id = component.id();
        downloads.put(id, DownloadState.DOWNLOADING);
        log.info("Download started: {}", component.name());
        // Simulated download
        boolean success = simulateDownload(component);
        if (success) {
            downloads.put(id, DownloadState.COMPLETED);
            log.info("Download completed: {}", component.name());
            return true;
        }
        downloads.put(id, DownloadState.FAILED);
        log.warn("Download failed: {}", component.name());
        return false;
    }

    /**
     * Writes PAUSED for any id, even one that was never started, and creates an entry if none
     * exists; resumeDownload does the same with DOWNLOADING.
     */
    public void pauseDownload(String componentId) {
        downloads.put(componentId, DownloadState.PAUSED);
        log.info("Download paused: {}", componentId);
    }

    public void resumeDownload(String componentId) {
        downloads.put(componentId, DownloadState.DOWNLOADING);
        log.info("Download resumed: {}", componentId);
    }

    /**
     * Returns null for an id that never had a state recorded.
     */
    public DownloadState state(String componentId) {
        return downloads.get(componentId);
    }

    private boolean simulateDownload(UpdateComponent component) {
        return component.integrityHash() != null && !component.integrityHash().isEmpty();
    }
}
