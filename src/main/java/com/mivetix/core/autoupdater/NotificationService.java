/*
 * Keeps an in-memory feed of update notifications together with a running unread count. Each of
 * the three notify methods appends one notification with a random UUID id, a fixed title and read
 * set to false, then increments the counter. clearNotifications empties the feed and zeroes the
 * counter together. The counter is kept apart from the list and counts the notifications added
 * since the last clear, rather than scanning read flags.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NotificationService sends update notifications to the user.
 */
public class NotificationService {
    private static final Logger log = LoggerFactory.getLogger(NotificationService.class);
    private final CopyOnWriteArrayList<UpdateNotification> notifications = new CopyOnWriteArrayList<>();
    private final AtomicInteger unreadCount = new AtomicInteger(0);

    public void notifyUpdateAvailable(String version, String changelog) {
        String id = UUID.randomUUID().toString();
        // The message carries only the version text; a null version is rendered as "null" by
        // string concatenation.
        notifications.add(new UpdateNotification(id, "Update Available",
                "Version " + version + " is available", System.currentTimeMillis(), false));
        unreadCount.incrementAndGet();
        log.info("Notification: Update available {}", version);
    }

    public void notifyUpdateApplied(String version) {
        String id = UUID.randomUUID().toString();
        notifications.add(new UpdateNotification(id, "Update Applied",
                "Version " + version + " applied", System.currentTimeMillis(), false));
        unreadCount.incrementAndGet();
        log.info("Notification: Update applied {}", version);
    }

    public void notifyUpdateFailed(String version, String error) {
        String id = UUID.randomUUID().toString();
        notifications.add(new UpdateNotification(id, "Update Failed",
                "Version " + version + " failed: " + error, System.currentTimeMillis(), false));
        unreadCount.incrementAndGet();
        log.warn("Notification: Update failed {}", version);
    }

    public List<UpdateNotification> getNotifications() {
        // Returns an immutable snapshot in insertion order, so notifications added later do not
        // appear in it.
        return List.copyOf(notifications);
    }

    public void clearNotifications() {
        notifications.clear();
        unreadCount.set(0);
        log.info("Notifications cleared");
    }

    /**
     * No method here marks a notification read, so this count drops only through
     * clearNotifications.
     */
    public int unreadNotificationCount() {
        return unreadCount.get();
    }
}
