/*
 * Syncs a user's data to every registered device. syncToAllDevices queues the data when the user
 * is paused or has no devices. Otherwise it adapts the data to each active device's platform,
 * notifies each of those devices, bumps the user's version for the data type and records
 * diagnostics. pauseSync and resumeSync toggle a per-user flag, and resuming replays the user's
 * queued items through syncToAllDevices. resolveConflicts runs detection, then resolves all of the
 * user's open conflicts and passes both counts to diagnostics.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrossDeviceSyncManager {

    private static final Logger log = LoggerFactory.getLogger(CrossDeviceSyncManager.class);

    private final DeviceRegistry deviceRegistry;
    private final ProfileResolver profileResolver;
    private final ConflictResolver conflictResolver;
    private final SessionManager sessionManager;
    private final NotificationBridge notificationBridge;
    private final VersionManager versionManager;
    private final PlatformAdapter platformAdapter;
    private final SyncQueue syncQueue;
    private final CrossDeviceDiagnostics diagnostics;

    /**
     * The per-user pause flag. An entry is created on the first pause and kept after resume, with
     * the flag set to false.
     */
    private final ConcurrentMap<String, AtomicBoolean> pausedUsers = new ConcurrentHashMap<>();

    public CrossDeviceSyncManager(
            DeviceRegistry deviceRegistry,
            ProfileResolver profileResolver,
            ConflictResolver conflictResolver,
            SessionManager sessionManager,
            NotificationBridge notificationBridge,
            VersionManager versionManager,
            PlatformAdapter platformAdapter,
            SyncQueue syncQueue,
            CrossDeviceDiagnostics diagnostics) {
        this.deviceRegistry = deviceRegistry;
        this.profileResolver = profileResolver;
        this.conflictResolver = conflictResolver;
        this.sessionManager = sessionManager;
        this.notificationBridge = notificationBridge;
        this.versionManager = versionManager;
        this.platformAdapter = platformAdapter;
        this.syncQueue = syncQueue;
        this.diagnostics = diagnostics;
    }

    public boolean registerDevice(String userId, String deviceId, String platform) {
        if (userId == null || deviceId == null || platform == null) return false;
        try {
            deviceRegistry.register(userId, deviceId, deviceId, platform);
            // Registration counts as a sync in the diagnostics, so totalSyncs includes device
            // registrations, and a failed registration counts as a failed sync.
            diagnostics.recordSync(deviceId, true);
            log.info("Device registered: {} for user {} on {}", deviceId, userId, platform);
            return true;
        } catch (Exception e) {
            diagnostics.recordSync(deviceId, false);
            diagnostics.recordError("CrossDeviceSyncManager", e.getMessage());
            return false;
        }
    }

    public SyncResult syncToAllDevices(String userId, String dataType, Map<String, String> data) {
        if (userId == null || dataType == null || data == null) {
            return new SyncResult(false, 0, "Invalid parameters");
        }

        // Data sent while paused is not lost: it goes to the queue and comes back when resumeSync
        // drains it.
        if (pausedUsers.containsKey(userId) && pausedUsers.get(userId).get()) {
            syncQueue.enqueue(userId, dataType, data);
            return new SyncResult(false, 0, "Sync paused, queued");
        }

        List<DeviceInfo> devices = deviceRegistry.getUserDevices(userId);
        if (devices.isEmpty()) {
            syncQueue.enqueue(userId, dataType, data);
            return new SyncResult(false, 0, "No devices, queued");
        }

        int synced = 0;
        // Only active devices count. For 3 registered devices with 2 active, synced is 2, two
        // notifications are recorded, and the result reads "Synced to 2 devices".
        for (DeviceInfo device : devices) {
            if (device.active()) {
                platformAdapter.adapt(device.platform(), data);
                notificationBridge.sendNotification(device.deviceId(), "Sync update: " + dataType, "server");
                diagnostics.recordNotification();
                synced++;
            }
        }

        // Runs once per call however many devices were reached, and diagnostics records one sync
        // for the whole fan-out. The result reports success even when synced is 0.
        versionManager.incrementVersion(userId, dataType);
        diagnostics.recordSync("all", true);
        log.info("Synced {} devices for user {} type {}", synced, userId, dataType);
        return new SyncResult(true, synced, "Synced to " + synced + " devices");
    }

    public int resolveConflicts(String userId, String strategy) {
        if (userId == null || strategy == null) return 0;
        // Each call creates a new conflict for the user, and resolveAll then resolves it together
        // with any others still open for that user.
        List<CrossDeviceConflict> conflicts = conflictResolver.detectConflicts(userId, "all");
        if (conflicts.isEmpty()) return 0;
        conflicts.forEach(c -> diagnostics.recordConflict());
        int resolved = conflictResolver.resolveAll(userId, strategy);
        // Adds one to the resolved counter per conflict actually resolved, so diagnostics matches
        // the count returned.
        for (int i = 0; i < resolved; i++) diagnostics.recordConflictResolved();
        log.info("Resolved {} conflicts for user {} with strategy {}", resolved, userId, strategy);
        return resolved;
    }

    public String getDeviceStatus(String deviceId) {
        if (deviceId == null) return "unknown";
        DeviceInfo info = deviceRegistry.get(deviceId);
        if (info == null) return "unregistered";
        // Gives "unregistered" for an id the registry does not know. Otherwise the online status
        // comes from the session manager, not from DeviceInfo.active.
        return sessionManager.isOnline(deviceId) ? "online" : "offline";
    }

    public void pauseSync(String userId) {
        if (userId == null) return;
        pausedUsers.computeIfAbsent(userId, k -> new AtomicBoolean(false)).set(true);
        log.info("Sync paused for user {}", userId);
    }

    public void resumeSync(String userId) {
        if (userId == null) return;
        AtomicBoolean paused = pausedUsers.get(userId);
        if (paused != null) {
            // The flag is cleared before draining, so replayed items are synced instead of being
            // queued again for the pause. Items for a user who still has no devices go back to the
            // queue. Only users with a pause entry drain their queue here.
            paused.set(false);
            processQueuedSyncs(userId);
        }
        log.info("Sync resumed for user {}", userId);
    }

    private void processQueuedSyncs(String userId) {
        List<SyncQueueItem> queued = syncQueue.drainUserQueue(userId);
        for (SyncQueueItem item : queued) {
            syncToAllDevices(item.userId(), item.dataType(), item.data());
        }
    }

    public DeviceRegistry deviceRegistry() { return deviceRegistry; }
    public ProfileResolver profileResolver() { return profileResolver; }
    public ConflictResolver conflictResolver() { return conflictResolver; }
    public SessionManager sessionManager() { return sessionManager; }
    public NotificationBridge notificationBridge() { return notificationBridge; }
    public VersionManager versionManager() { return versionManager; }
    public PlatformAdapter platformAdapter() { return platformAdapter; }
    public SyncQueue syncQueue() { return syncQueue; }
    public CrossDeviceDiagnostics diagnostics() { return diagnostics; }
}
