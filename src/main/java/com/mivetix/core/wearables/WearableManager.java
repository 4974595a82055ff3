/*
 * Coordinates the wearable components. Registration goes to DeviceRegistry. A send checks that the
 * user has devices and has not turned off the notification type. It then asks NotificationRouter
 * to choose between push and wearable, and enqueues one delivery per device in DeliveryQueue.
 * processNextDelivery takes one queued entry at a time. WearableDiagnostics counts registrations,
 * sends, delivery outcomes and routing failures along the way. Per-type preferences live here,
 * separate from the router's per-channel preferences.
 */
package com.mivetix.core.wearables;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WearableManager {
    private final DeviceRegistry deviceRegistry;
    private final NotificationRouter notificationRouter;
    private final DeliveryQueue deliveryQueue;
    private final WearableDiagnostics diagnostics;
    /**
     * Maps user id to notification type to enabled flag.
     */
    private final ConcurrentHashMap<String, Map<String, Boolean>> preferences = new ConcurrentHashMap<>();

    public WearableManager() {
        this.deviceRegistry = new DeviceRegistry();
        this.notificationRouter = new NotificationRouter();
        this.deliveryQueue = new DeliveryQueue();
        this.diagnostics = new WearableDiagnostics();
    }

    /**
     * Lets callers supply shared or substitute components instead of fresh ones.
     */
    public WearableManager(DeviceRegistry deviceRegistry, NotificationRouter notificationRouter,
                          DeliveryQueue deliveryQueue, WearableDiagnostics diagnostics) {
        this.deviceRegistry = deviceRegistry;
        this.notificationRouter = notificationRouter;
        this.deliveryQueue = deliveryQueue;
        this.diagnostics = diagnostics;
    }

    public boolean registerDevice(String userId, String deviceToken, String platform) {
        boolean result = deviceRegistry.register(userId, deviceToken, platform);
        if (result) diagnostics.recordDeviceRegistered();
        return result;
    }

    public boolean sendNotification(String userId, String title, String body, String type) {
        List<WearableDevice> devices = deviceRegistry.getUserDevices(userId);
        if (devices.isEmpty()) return false;
        // Only an explicit false blocks the send; an unset type or a null type passes.
        if (type != null && Boolean.FALSE.equals(getPreferences(userId).get(type))) return false;

        // Fails only if the user has disabled both push and wearable in the router.
        RouteResult route = notificationRouter.route(userId, type, List.of("push", "wearable"));
        if (!route.success()) {
            diagnostics.recordError();
            return false;
        }

        for (WearableDevice device : devices) {
            // Each device gets its own notification id built from System.nanoTime.
            deliveryQueue.enqueue("notif_" + System.nanoTime(), device.deviceToken());
        }

        // Counted once per send, however many devices were enqueued.
        diagnostics.recordNotificationSent();
        return true;
    }

    public DeliveryResult processNextDelivery() {
        DeliveryResult result = deliveryQueue.processNext();
        // Empty-queue results carry a null id and count as neither success nor failure.
        if (result.deliveryId() != null) {
            if (result.success()) diagnostics.recordSuccessfulNotification();
            else diagnostics.recordDeliveryFailure();
        }
        return result;
    }

    public List<WearableNotification> getNotificationHistory(String userId) { return List.of(); }

    /**
     * An unknown user gets a fresh empty map that is not stored, so writing to it has no effect;
     * use setPreference to store a value.
     */
    public Map<String, Boolean> getPreferences(String userId) { return preferences.getOrDefault(userId, new ConcurrentHashMap<>()); }

    public void setPreference(String userId, String notificationType, boolean enabled) {
        preferences.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(notificationType, enabled);
    }

    public DeviceStatus getDeviceStatus(String deviceToken) {
        WearableDevice device = deviceRegistry.getDevice(deviceToken);
        if (device == null) return null;
        return new DeviceStatus(deviceToken, true, System.currentTimeMillis(), "1.0.0", 80, device.active());
    }
}
