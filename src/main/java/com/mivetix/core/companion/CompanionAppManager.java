/*
 * Fronts the companion features for a user. It records device tokens, runs syncs, sends pushes,
 * hands out linking codes and builds a dashboard, passing each task to SyncService,
 * MobileNotificationService or a per-user DeviceLinkingService and counting events in
 * CompanionDiagnostics. The dashboard reads all of these together: tokens held here, linked
 * devices from the user's linking service, unread history from the notification service and the
 * last sync time.
 */
package com.mivetix.core.companion;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CompanionAppManager {
    /**
     * One DeviceLinkingService per user id, created on first use; a code only works through the
     * service of the user who generated it.
     */
    private final ConcurrentHashMap<String, DeviceLinkingService> deviceLinkingServices;
    private final SyncService syncService;
    private final MobileNotificationService notificationService;
    private final CompanionDiagnostics diagnostics;
    /**
     * Maps device token to user id; registering the same token again overwrites its owner, so a
     * token counts only toward its latest user.
     */
    private final ConcurrentHashMap<String, String> deviceTokens;

    public CompanionAppManager() {
        this.deviceLinkingServices = new ConcurrentHashMap<>();
        this.deviceTokens = new ConcurrentHashMap<>();
        this.syncService = new SyncService();
        this.notificationService = new MobileNotificationService();
        this.diagnostics = new CompanionDiagnostics();
    }

    public CompanionAppManager(SyncService syncService, MobileNotificationService notificationService,
                               CompanionDiagnostics diagnostics) {
        this.deviceLinkingServices = new ConcurrentHashMap<>();
        this.deviceTokens = new ConcurrentHashMap<>();
        this.syncService = syncService;
        this.notificationService = notificationService;
        this.diagnostics = diagnostics;
    }

    public boolean registerDevice(String userId, String deviceToken, String platform) {
        deviceTokens.put(deviceToken, userId);
        notificationService.registerDevice(userId, deviceToken);
        // Counted on every call, including repeat registrations of an existing token.
        diagnostics.recordDeviceRegistered();
        return true;
    }

    public SyncResult syncUserData(String userId) {
        SyncResult result = syncService.syncData(userId);
        diagnostics.recordSync();
        if (result.success()) {
            diagnostics.recordSuccessfulSync();
        } else {
            diagnostics.recordFailedSync();
        }
        return result;
    }

    public CompanionDashboard getDashboard(String userId) {
        List<DownloadItem> downloads = getDownloads(userId);
        // Scans every registered token and counts those mapped to this user.
        int totalDevices = (int) deviceTokens.values().stream().filter(u -> u.equals(userId)).count();
        DeviceLinkingService linking = deviceLinkingServices.get(userId);
        // A user who has never requested or used a code has no linking service, so activeDevices
        // is 0 and no service is created.
        int activeDevices = linking == null ? 0 : (int) linking.getLinkedDevices(userId).stream().filter(LinkedDevice::active).count();
        int unread = (int) getNotifications(userId).stream().filter(n -> !n.read()).count();
        // The unread count fills both pendingNotifications and unreadNotifications; lastSync is 0
        // for a user who never synced.
        return new CompanionDashboard(userId, totalDevices, activeDevices, unread, unread, syncService.getLastSync(userId), downloads);
    }

    public void sendPushNotification(String userId, String title, String body) {
        notificationService.sendPush(userId, title, body);
        diagnostics.recordNotificationSent();
    }

    public List<DownloadItem> getDownloads(String userId) {
        return List.of();
    }

    public List<CompanionNotification> getNotifications(String userId) {
        return notificationService.getNotificationHistory(userId);
    }

    public String generateLinkingCode(String userId) {
        // computeIfAbsent creates the service atomically, so concurrent first calls for one user
        // share a single service.
        return deviceLinkingServices.computeIfAbsent(userId, k -> new DeviceLinkingService()).generateLinkingCode(userId);
    }

    public boolean linkDevice(String userId, String linkingCode) {
        DeviceLinkingService linkingService = deviceLinkingServices.computeIfAbsent(userId,
                k -> new DeviceLinkingService());
        return linkingService.linkDevice(userId, linkingCode);
    }
}
