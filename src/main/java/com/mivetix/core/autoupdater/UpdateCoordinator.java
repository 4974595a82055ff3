/*
 * Drives an update from the check through download, integrity check and apply, and supports
 * staging and rolling back. checkForUpdates compares the held currentVersion against a fixed
 * latest version and, when files differ, stores a new PendingUpdate under a random id.
 * applyUpdate, stageUpdate and rollbackUpdate then work on that id in pendingUpdates. Diagnostics,
 * notifications and history are written as side effects along the way, and the constructor wires
 * the scheduler to call checkForUpdates.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UpdateCoordinator orchestrates the update lifecycle. Delegates to the
 * core components for checking, downloading, applying, and rolling back updates.
 */
public class UpdateCoordinator {
    private static final Logger log = LoggerFactory.getLogger(UpdateCoordinator.class);

    private final ReleaseChannelManager releaseChannelManager;
    private final ManifestComparator manifestComparator;
    private final PatchDownloader patchDownloader;
    private final BinaryDiffer binaryDiffer;
    private final IntegrityValidator integrityValidator;
    private final Scheduler scheduler;
    private final RollbackController rollbackController;
    private final NotificationService notificationService;
    private final UpdateHistory updateHistory;
    private final UpdaterDiagnostics updaterDiagnostics;

    /**
     * Keyed by update id. Entries stay in the map after apply, with status applied, and leave only
     * through rollbackUpdate.
     */
    private final ConcurrentHashMap<String, PendingUpdate> pendingUpdates = new ConcurrentHashMap<>();
    /**
     * True only while applyUpdate runs, and each return path inside it resets the flag.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Starts at 1.0.0 and changes only when applyUpdate succeeds.
     */
    private volatile String currentVersion = "1.0.0";

    public UpdateCoordinator(ReleaseChannelManager releaseChannelManager,
                            ManifestComparator manifestComparator,
                            PatchDownloader patchDownloader,
                            BinaryDiffer binaryDiffer,
                            IntegrityValidator integrityValidator,
                            Scheduler scheduler,
                            RollbackController rollbackController,
                            NotificationService notificationService,
                            UpdateHistory updateHistory,
                            UpdaterDiagnostics updaterDiagnostics) {
        this.releaseChannelManager = releaseChannelManager;
        this.manifestComparator = manifestComparator;
        this.patchDownloader = patchDownloader;
        this.binaryDiffer = binaryDiffer;
        this.integrityValidator = integrityValidator;
        this.scheduler = scheduler;
        this.rollbackController = rollbackController;
        this.notificationService = notificationService;
        this.updateHistory = updateHistory;
        this.updaterDiagnostics = updaterDiagnostics;
        // Scheduled and on-demand runs of the scheduler now call checkForUpdates, but nothing runs
        // until scheduleCheck or runNow is called on the scheduler.
        scheduler.setCheckAction(this::checkForUpdates);
    }

    public UpdateCheckResult checkForUpdates() {
        updaterDiagnostics.recordCheck();
        String channel = releaseChannelManager.getChannel();
        // Fixed target: with currentVersion 1.0.0 the comparator reports one changed file, so an
        // update is offered. After that update is applied, both strings match and the count is
        // zero.
        String latestVersion = "1.0.1";

        VersionDiff diff = manifestComparator.compare(currentVersion, latestVersion);
        // compare returns null only for a null version; the check then reports no update and
        // echoes currentVersion.
        if (diff == null) {
            return new UpdateCheckResult(false, currentVersion, 0, channel);
        }

        int changes = diff.changedFiles().size();
        boolean available = changes > 0;

        if (available) {
            // Each check that finds changes adds another pending entry with a fresh id, so
            // repeated checks before an apply leave several pending updates for the same version.
            String updateId = UUID.randomUUID().toString();
            PendingUpdate pending = new PendingUpdate(updateId, latestVersion, channel, 1048576, "pending", "Bug fixes and improvements");
            pendingUpdates.put(updateId, pending);
            notificationService.notifyUpdateAvailable(latestVersion, "Bug fixes and improvements");
        }

        log.info("Update check: {} ({} changes)", available ? "available" : "up to date", changes);
        return new UpdateCheckResult(available, latestVersion, changes, channel);
    }

    public boolean applyUpdate(String updateId) {
        // A null id throws NullPointerException, because ConcurrentHashMap.get rejects null keys.
        PendingUpdate pending = pendingUpdates.get(updateId);
        if (pending == null) {
            log.warn("No pending update: {}", updateId);
            return false;
        }
        // The flag is set before the download, so isUpdating reports true through both the
        // download and the validation.
        updating.set(true);

        PatchResult pr = patchDownloader.downloadPatch(updateId, "https://updates.patchhost.example/" + updateId);
        if (!pr.success()) {
            updaterDiagnostics.recordUpdate(false);
            updaterDiagnostics.recordError("PatchDownloader", "Failed to download: " + updateId);
            notificationService.notifyUpdateFailed(pending.version(), "Download failed");
            updating.set(false);
            return false;
        }

        // Runs only after a successful download; validateUpdate fails only for a null id, which
        // cannot reach this point because the lookup above already rejected it.
        IntegrityCheck ic = integrityValidator.validateUpdate(updateId);
        if (!ic.valid()) {
            updaterDiagnostics.recordUpdate(false);
            notificationService.notifyUpdateFailed(pending.version(), "Integrity check failed");
            updating.set(false);
            return false;
        }

        // Records are immutable, so a status change is made by putting a new PendingUpdate with
        // the same fields and the new status.
        pendingUpdates.put(updateId, new PendingUpdate(updateId, pending.version(),
                pending.channel(), pending.sizeBytes(), "applied", pending.changelog()));
        currentVersion = pending.version();
        // Only successful applies reach UpdateHistory; the failure paths above record diagnostics
        // and notifications but add no history entry.
        updateHistory.recordUpdate(pending.version(), pending.channel(), true);
        updaterDiagnostics.recordUpdate(true);
        updaterDiagnostics.recordUpdateByChannel(pending.channel());
        notificationService.notifyUpdateApplied(pending.version());
        updating.set(false);

        log.info("Update applied: {}", updateId);
        return true;
    }

    public boolean stageUpdate(String updateId) {
        PendingUpdate pending = pendingUpdates.get(updateId);
        if (pending == null) return false;
        pendingUpdates.put(updateId, new PendingUpdate(updateId, pending.version(),
                pending.channel(), pending.sizeBytes(), "staged", pending.changelog()));
        log.info("Update staged: {}", updateId);
        return true;
    }

    public boolean rollbackUpdate(String updateId) {
        // An entry counts here whatever its status, pending, staged or applied; an unknown id
        // fails without the rollback controller being called.
        if (!pendingUpdates.containsKey(updateId)) {
            log.warn("No pending update to roll back: {}", updateId);
            return false;
        }
        RollbackResult result = rollbackController.rollback(updateId);
        if (result.success()) {
            updaterDiagnostics.recordRollback();
            // The entry is removed only on success, so a failed rollback leaves it in place for
            // another attempt.
            pendingUpdates.remove(updateId);
            log.info("Update rolled back: {}", updateId);
        }
        return result.success();
    }

    public List<PendingUpdate> getPendingUpdates() {
        return List.copyOf(pendingUpdates.values());
    }

    public List<PendingUpdate> getUpdateHistory() {
        // Ids are built from the entry timestamp, so two entries recorded in the same millisecond
        // share an id. History keeps no size or changelog, so these come back as 0 and an empty
        // string.
        return updateHistory.getHistory().stream()
                .map(h -> new PendingUpdate("hist-" + h.timestamp(), h.version(),
                        h.channel(), 0, h.success() ? "success" : "failed", ""))
                .toList();
    }

    public void setChannel(String channel) {
        // The manager's true/false result is dropped, so an unknown channel is only logged there
        // and the current channel stays as it was.
        releaseChannelManager.setChannel(channel);
    }

    public String getChannel() {
        return releaseChannelManager.getChannel();
    }

    public boolean isUpdating() {
        return updating.get();
    }
}
