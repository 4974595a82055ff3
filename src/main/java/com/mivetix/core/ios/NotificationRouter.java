/*
 * Queues incoming notification payloads by id until they are marked delivered or cleared.
 * Registration only logs, and the enabled flag is stored but not consulted when payloads are
 * queued.
 */
package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Notification router stub for iOS platform.
 * Handles push notification registration and routing.
 */
public class NotificationRouter {
    private static final Logger log = LoggerFactory.getLogger(NotificationRouter.class);
    private final ConcurrentHashMap<String, PushNotification> pending = new ConcurrentHashMap<>();
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    public void registerForPush(String deviceToken) {
        // The token is not kept; a non-null value is only logged.
        if (deviceToken == null) return;
        log.debug("Registered for push", new Object[0]);
    }

    public void handleNotificationPayload(Map<String, String> payload) {
        if (payload == null) return;
        // A random id is created on every call, even when the payload has one, because the default
        // argument is evaluated first; a payload without "id" gets a fresh UUID and is never
        // merged with another.
        String id = payload.getOrDefault("id", UUID.randomUUID().toString());
        String title = payload.getOrDefault("title", "Notification");
        String body = payload.getOrDefault("body", "");
        PushNotification notification = new PushNotification(id, title, body, payload, System.currentTimeMillis());
        // A repeated id replaces the earlier notification; the payload map itself is kept, not
        // copied, as the data field.
        pending.put(id, notification);
        log.debug("Notification handled: {}", id);
    }

    public List<PushNotification> getPendingNotifications() {
        return List.copyOf(pending.values());
    }

    public void markDelivered(String notificationId) {
        if (notificationId != null) pending.remove(notificationId);
    }

    public void clearAll() {
        pending.clear();
    }

    public boolean areNotificationsEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean on) {
        enabled.set(on);
    }
}
