/*
 * Tracks download tasks in a map keyed by random UUID. Each task moves through status strings by
 * having its immutable DownloadTask record replaced. startDownload adds a task as "downloading" at
 * zero progress and counts it when diagnostics are set. pause, resume, cancel and retry swap in a
 * copy with a new status. The list queries filter the map by exact status text.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Manages download tasks with pause, resume, cancel, and progress tracking.
 */
public class DownloadEngine {

    private static final Logger log = LoggerFactory.getLogger(DownloadEngine.class);

    /**
     * Entries are never removed, so cancelled tasks stay in the map and are still reachable by id.
     */
    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger maxConcurrent = new AtomicInteger(3);
    /**
     * Volatile so that a diagnostics instance set on one thread is seen by startDownload on
     * another; while it is null, downloads are not counted.
     */
    private volatile DiagnosticsManager diagnostics;

    /** Sets the diagnostics that count each download started. */
    public void setDiagnostics(DiagnosticsManager diagnostics) {
        this.diagnostics = diagnostics;
    }

    public DownloadTask startDownload(String url, String destination) {
        if (url == null || destination == null) {
            log.warn("Download attempted with null url or destination");
            return null;
        }
        String id = UUID.randomUUID().toString();
        DownloadTask task = new DownloadTask(id, url, destination, "downloading", 0.0, 0L);
        tasks.put(id, task);
        // The url is passed as the download type, and success is always true at start.
        if (diagnostics != null) diagnostics.recordDownload(url, true);
        log.info("Download started: {} -> {}", url, destination);
        return task;
    }

    public void pauseDownload(String taskId) {
        if (taskId == null) return;
        // computeIfPresent makes each swap atomic per key and ignores unknown ids. Any current
        // status is overwritten, so pausing a cancelled task makes it "paused".
        tasks.computeIfPresent(taskId, (k, t) ->
                new DownloadTask(t.id(), t.url(), t.destination(), "paused", t.progress(), t.totalBytes()));
        log.info("Download paused: {}", taskId);
    }

    public void resumeDownload(String taskId) {
        if (taskId == null) return;
        tasks.computeIfPresent(taskId, (k, t) ->
                new DownloadTask(t.id(), t.url(), t.destination(), "downloading", t.progress(), t.totalBytes()));
        log.info("Download resumed: {}", taskId);
    }

    public void cancelDownload(String taskId) {
        if (taskId == null) return;
        tasks.computeIfPresent(taskId, (k, t) ->
                new DownloadTask(t.id(), t.url(), t.destination(), "cancelled", t.progress(), t.totalBytes()));
        log.info("Download cancelled: {}", taskId);
    }

    public double getProgress(String taskId) {
        DownloadTask task = tasks.get(taskId);
        // Returns -1.0 for an unknown id. A null id makes ConcurrentHashMap.get throw
        // NullPointerException, where the other methods return early.
        return task != null ? task.progress() : -1.0;
    }

    public List<DownloadTask> getActiveDownloads() {
        return tasks.values().stream()
                .filter(t -> "downloading".equals(t.status()))
                .collect(Collectors.toList());
    }

    public List<DownloadTask> getCompletedDownloads() {
        return tasks.values().stream()
                .filter(t -> "completed".equals(t.status()))
                .collect(Collectors.toList());
    }

    public List<DownloadTask> getFailedDownloads() {
        return tasks.values().stream()
                .filter(t -> "failed".equals(t.status()))
                .collect(Collectors.toList());
    }

    public void retryFailed(String taskId) {
        if (taskId == null) return;
        tasks.computeIfPresent(taskId, (k, t) -> {
            // Only failed tasks restart, and their progress goes back to 0.0; a task in any other
            // status is returned unchanged.
            if (!"failed".equals(t.status())) return t;
            return new DownloadTask(t.id(), t.url(), t.destination(), "downloading", 0.0, t.totalBytes());
        });
        log.info("Retrying download: {}", taskId);
    }

    public void setMaxConcurrent(int max) {
        // Values below 1 are raised to 1, so 0 or a negative stores 1. Apart from its getter,
        // nothing in this class reads the limit.
        maxConcurrent.set(Math.max(1, max));
        log.info("Max concurrent downloads set to {}", maxConcurrent.get());
    }

    public int getMaxConcurrent() {
        return maxConcurrent.get();
    }

    /**
     * Returns the live map rather than a copy, so same-package callers can change task entries
     * directly.
     */
    ConcurrentHashMap<String, DownloadTask> getTasks() {
        return tasks;
    }
}
