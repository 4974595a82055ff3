/*
 * Syncs a local file for each CloudDataType through a CloudSyncImpl and keeps a status record for
 * every type. Callers register paths with setSyncPath, then either call start to run syncAll
 * periodically on one daemon thread or call syncAll, pushAll or pullAll directly. Each bulk method
 * starts one async operation per registered type, marks it IN_PROGRESS and then SUCCESS or FAILED,
 * and returns a future that completes when all have settled. stop shuts down both the scheduler
 * and the sync executor.
 */
package com.mivetix.core.cloud;

import com.mivetix.api.cloud.CloudConfig;
import com.mivetix.api.cloud.CloudSync;

import java.nio.file.Path;
import java.time.Instant;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class CloudManager {

    private final CloudSyncImpl cloudSync;
    private final ScheduledExecutorService scheduler;
    /**
     * Filled for every CloudDataType in the constructor, so the bulk methods, which iterate its
     * keys, visit each type; entries are replaced whole, never mutated.
     */
    private final Map<CloudSync.CloudDataType, SyncStatus> syncStatuses = new EnumMap<>(CloudSync.CloudDataType.class);
    /**
     * Copy-on-write: setSyncPath swaps in a new map, so a bulk run reads one map at its start and
     * later registrations don't affect that run.
     */
    private final AtomicReference<Map<CloudSync.CloudDataType, Path>> syncPaths = new AtomicReference<>(new EnumMap<>(CloudSync.CloudDataType.class));
    private volatile boolean running;

    private static final long DEFAULT_SYNC_INTERVAL_MINUTES = 5;

    public CloudManager() {
        this.cloudSync = new CloudSyncImpl();
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "hero-cloud-sync");
            t.setDaemon(true);
            return t;
        });
        this.running = false;

        // Initialize sync statuses
        for (CloudSync.CloudDataType type : CloudSync.CloudDataType.values()) {
            syncStatuses.put(type, new SyncStatus(type, null, SyncResult.NOT_SYNCED, 0, ""));
        }
    }

    /** Start the cloud manager and scheduled sync */
    public void start() {
        // Repeated start calls schedule the task only once.
        if (running) return;
        running = true;

        CloudConfig config = cloudSync.config();
        if (config.autoSync() && config.isEnabled()) {
            // A non-positive configured interval falls back to 5 * 60 * 1000 = 300000 ms; the
            // first run comes one interval after start, not immediately.
            long intervalMs = config.syncIntervalMs() > 0 ? config.syncIntervalMs() : DEFAULT_SYNC_INTERVAL_MINUTES * 60 * 1000;
            scheduler.scheduleAtFixedRate(this::runAutoSync, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /** Stop the cloud manager */
    public void stop() {
        running = false;
        scheduler.shutdown();
        cloudSync.shutdown();
    }

    /** Execute a full sync across all registered paths */
    public CompletableFuture<Void> syncAll() {
        var paths = syncPaths.get();
        CompletableFuture<?>[] futures = syncStatuses.keySet().stream()
                .map(type -> {
                    Path localPath = paths.get(type);
                    // Types without a registered path add an already-completed future and keep
                    // their previous status.
                    if (localPath != null) {
                        updateStatus(type, SyncResult.IN_PROGRESS, -1, "");
                        return cloudSync.sync(type, localPath)
                                .thenRun(() -> updateStatus(type, SyncResult.SUCCESS, -1, ""))
                                .exceptionally(ex -> {
                                    updateStatus(type, SyncResult.FAILED, -1, ex.getMessage());
                                    return null;
                                });
                    }
                    return CompletableFuture.completedFuture(null);
                })
                .toArray(CompletableFuture[]::new);

        return CompletableFuture.allOf(futures);
    }

    /** Push all local data to cloud */
    public CompletableFuture<Void> pushAll() {
        var paths = syncPaths.get();
        CompletableFuture<?>[] futures = syncStatuses.keySet().stream()
                .map(type -> {
                    Path localPath = paths.get(type);
                    if (localPath != null) {
                        updateStatus(type, SyncResult.IN_PROGRESS, -1, "");
                        // Unlike syncAll this overwrites the mirror unconditionally; status
                        // handling is the same.
                        return cloudSync.push(type, localPath)
                                .thenRun(() -> updateStatus(type, SyncResult.SUCCESS, -1, ""))
                                .exceptionally(ex -> {
                                    updateStatus(type, SyncResult.FAILED, -1, ex.getMessage());
                                    return null;
                                });
                    }
                    return CompletableFuture.completedFuture(null);
                })
                .toArray(CompletableFuture[]::new);

        return CompletableFuture.allOf(futures);
    }

    /** Pull all cloud data to local */
    public CompletableFuture<Void> pullAll() {
        var paths = syncPaths.get();
        CompletableFuture<?>[] futures = syncStatuses.keySet().stream()
                .map(type -> {
                    Path localPath = paths.get(type);
                    if (localPath != null) {
                        updateStatus(type, SyncResult.IN_PROGRESS, -1, "");
                        // Fails for a type whose mirror file doesn't exist yet; that type ends
                        // FAILED while the others continue.
                        return cloudSync.pull(type, localPath)
                                .thenRun(() -> updateStatus(type, SyncResult.SUCCESS, -1, ""))
                                .exceptionally(ex -> {
                                    updateStatus(type, SyncResult.FAILED, -1, ex.getMessage());
                                    return null;
                                });
                    }
                    return CompletableFuture.completedFuture(null);
                })
                .toArray(CompletableFuture[]::new);

        return CompletableFuture.allOf(futures);
    }

    /** Get current sync status */
    public Map<CloudSync.CloudDataType, SyncStatus> getSyncStatus() {
        Map<CloudSync.CloudDataType, SyncStatus> snapshot = new EnumMap<>(CloudSync.CloudDataType.class);
        // Copies each record into a fresh map, giving callers a snapshot detached from later
        // updates.
        syncStatuses.forEach((type, status) -> snapshot.put(type, new SyncStatus(
                status.dataType(), status.lastSyncTime(), status.lastSyncResult(),
                status.fileCount(), status.errorMessage())));
        return snapshot;
    }

    /** Register a local path for syncing */
    public void setSyncPath(CloudSync.CloudDataType type, Path localPath) {
        Map<CloudSync.CloudDataType, Path> updated = new EnumMap<>(syncPaths.get());
        updated.put(type, localPath);
        syncPaths.set(updated);
    }

    /** Get registered sync path */
    public Path getSyncPath(CloudSync.CloudDataType type) {
        return syncPaths.get().get(type);
    }

    /** Get the CloudSync implementation */
    public CloudSyncImpl getCloudSync() {
        return cloudSync;
    }

    /** Check if manager is running */
    public boolean isRunning() {
        return running;
    }

    // Internal

    private void runAutoSync() {
        if (!running) return;
        // Only syncs once a config with a non-blank auth token is set; the returned future is
        // dropped because outcomes land in the statuses.
        if (cloudSync.isConfigured()) {
            syncAll();
        }
    }

    /**
     * Replaces the type's record, stamping the current time even for IN_PROGRESS and FAILED. A
     * negative fileCount keeps the previous count: with a stored count of 3, passing -1 yields 3;
     * with no stored record it yields 0. The bulk methods always pass -1, so counts stay at their
     * initial 0.
     */
    private void updateStatus(CloudSync.CloudDataType type, SyncResult result, int fileCount, String errorMessage) {
        Instant now = Instant.now();
        SyncStatus current = syncStatuses.get(type);
        int count = fileCount >= 0 ? fileCount : (current != null ? current.fileCount() : 0);
        syncStatuses.put(type, new SyncStatus(type, now, result, count, errorMessage));
    }

    // Enums & Records

    public enum SyncResult {
        SUCCESS, FAILED, IN_PROGRESS, NOT_SYNCED
    }

    /**
     * One type's last operation; errorMessage is empty unless the operation failed.
     */
    public record SyncStatus(
            CloudSync.CloudDataType dataType,
            Instant lastSyncTime,
            SyncResult lastSyncResult,
            int fileCount,
            String errorMessage) {}

}
