/*
 * Simulates fetching a Java runtime: downloadRuntime runs ten 10 ms sleeps and publishes progress
 * under a generated id. On completion it records the destination path and adds the id to the
 * downloaded list. Other threads can poll getProgress or call cancelDownload with that id, and the
 * loop checks the cancel flag before each step. validateDownload confirms a finished download by
 * requiring both a recorded path and full progress. State lives in concurrent maps and a
 * copy-on-write list shared by all calls.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadEngine {
    private static final Logger log = LoggerFactory.getLogger(DownloadEngine.class);

    /**
     * Progress per runtime id in percent, from 0 to 100. The entry is removed again when a
     * download is cancelled or interrupted.
     */
    private final ConcurrentHashMap<String, Double> progress = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> downloadedPaths = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> cancelled = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> downloadedRuntimes = new CopyOnWriteArrayList<>();

    private volatile String mirrorUrl = "https://downloads.mirror.example/java";

    public JavaDownloadResult downloadRuntime(String version, String destination) {
        if (version == null || version.isBlank() || destination == null || destination.isBlank()) {
            return new JavaDownloadResult(false, null, null, "Invalid version or destination");
        }

        // The id joins the version and the current millis; for example, version "17" at 1000 ms
        // gives "java-17-1000".
        String runtimeId = "java-" + version + "-" + System.currentTimeMillis();
        log.info("Downloading Java {} to {} (id: {})", version, destination, runtimeId);

        try {
            progress.put(runtimeId, 0.0);

            // Simulated transfer in ten steps, checking for cancellation before each one
            for (int i = 1; i <= 10; i++) {
                // Cancellation is noticed only at the start of a step. It removes the progress
                // entry, so getProgress returns -1 afterwards, and it clears the flag.
                if (Boolean.TRUE.equals(cancelled.get(runtimeId))) {
                    progress.remove(runtimeId);
                    cancelled.remove(runtimeId);
                    return new JavaDownloadResult(false, runtimeId, null, "Download cancelled");
                }
                Thread.sleep(10);
                progress.put(runtimeId, i * 10.0);
            }

            progress.put(runtimeId, 100.0);
            downloadedPaths.put(runtimeId, destination);
            downloadedRuntimes.add(runtimeId);

            log.info("Download complete: {} -> {}", runtimeId, destination);
            return new JavaDownloadResult(true, runtimeId, destination, "Download successful");
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            progress.remove(runtimeId);
            return new JavaDownloadResult(false, runtimeId, null, "Download interrupted");
        }
    }

    public void cancelDownload(String runtimeId) {
        if (runtimeId == null) return;
        cancelled.put(runtimeId, true);
        log.info("Cancelled download: {}", runtimeId);
    }

    public double getProgress(String runtimeId) {
        if (runtimeId == null) return -1.0;
        // -1 marks an id with no progress entry: a null id, an unknown id, or a cancelled or
        // interrupted download.
        return progress.getOrDefault(runtimeId, -1.0);
    }

    public List<String> getDownloadedRuntimes() {
        return List.copyOf(downloadedRuntimes);
    }

    public void setMirrorUrl(String url) {
        if (url != null && !url.isBlank()) {
            mirrorUrl = url;
            log.info("Mirror URL set to: {}", url);
        }
    }

    public boolean validateDownload(String runtimeId) {
        if (runtimeId == null) return false;
        // Only a run that reaches the end stores a path, and it sets progress to 100 first. Both
        // checks therefore hold only for completed downloads.
        return downloadedPaths.containsKey(runtimeId)
                && progress.getOrDefault(runtimeId, 0.0) >= 100.0;
    }

}
