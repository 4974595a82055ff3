package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages iOS push notifications.
 */
public class NotificationManager {

    private static final Logger log = LoggerFactory.getLogger(NotificationManager.class);

    private final ConcurrentLinkedQueue<IOSNotification> notifications = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean pushEnabled = new AtomicBoolean(true);
    private final iOSDiagnostics diagnostics;

    /**
     * Creates the notification manager.
     * @param diagnostics Diagnostics that count each handled notification
     */
    public NotificationManager(iOSDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    /**
     * Registers for push notifications.
     * @param deviceToken APNS device token
     */
    public void registerForPush(String deviceToken) {
        if (deviceToken == null) return;

        // Only logs the token; no registration is performed
        log.info("Registered for push notifications: {}", deviceToken);
    }

    /**
     * Handles a remote notification.
     * @param payload Notification payload
     */
    public void handleNotification(String payload) {
        if (payload == null) return;

        String id = UUID.randomUUID().toString();
        IOSNotification notification = new IOSNotification(
                id, "iOS Notification", payload, "remote", System.currentTimeMillis(), false
        );
        notifications.add(notification);
        diagnostics.recordNotification();
        log.info("Handled notification: {}", id);
    }

    /**
     * Gets all notifications, most recently added first.
     * @return List of notifications
     */
    public List<IOSNotification> getNotifications() {
        List<IOSNotification> result = new ArrayList<>(notifications);
        Collections.reverse(result);
        return result;
    }

    /**
     * Marks a notification as read.
     * @param notificationId Notification identifier
     */
    public void markRead(String notificationId) {
        if (notificationId == null) return;

        notifications.stream()
                .filter(n -> n.id().equals(notificationId))
                .findFirst()
                .ifPresent(n -> {
                    List<IOSNotification> rebuilt = new ArrayList<>();
                    for (IOSNotification e : notifications) {
                        rebuilt.add(e != n ? e : new IOSNotification(
                                n.id(), n.title(), n.body(), n.type(),
                                n.timestamp(), true
                        ));
                    }
                    notifications.clear();
                    notifications.addAll(rebuilt);
                });
    }

    /**
     * Clears all notifications.
     */
    public void clearAll() {
        notifications.clear();
        log.info("All iOS notifications cleared", new Object[0]);
    }

    /**
     * Gets the unread notification count.
     * @return Unread count
     */
    public int unreadCount() {
        return (int) notifications.stream().filter(n -> !n.read()).count();
    }

    /**
     * Sets push notification enabled status.
     * @param enabled Enable status
     */
    public void setPushEnabled(boolean enabled) {
        pushEnabled.set(enabled);
        log.info("Push notifications {}", enabled ? "enabled" : "disabled");
    }
}
