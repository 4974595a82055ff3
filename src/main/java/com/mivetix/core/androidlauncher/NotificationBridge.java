/*
 * Keeps notifications in a copy-on-write list in send order. Reads return them newest first, and
 * marking one read replaces its record with a copy whose read flag is true. Only clearAll removes
 * entries.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages app notifications with read/unread tracking.
 */
public class NotificationBridge {

    private static final Logger log = LoggerFactory.getLogger(NotificationBridge.class);

    /**
     * Copy-on-write lets the stream reads work on a snapshot while other threads add or clear.
     */
    private final CopyOnWriteArrayList<AppNotification> notifications = new CopyOnWriteArrayList<>();

    public void sendNotification(String title, String message, String type) {
        if (title == null || message == null) {
            return;
        }
        String id = UUID.randomUUID().toString();
        AppNotification notification = new AppNotification(
                id, title, message, type != null ? type : "info",
                System.currentTimeMillis(), false);
        notifications.add(notification);
        log.info("Notification sent: {}", title);
    }

    public List<AppNotification> getNotifications() {
        // The list is copied before reversing, so the stored order stays oldest first; sends A, B,
        // C come back as C, B, A.
        List<AppNotification> result = new ArrayList<>(notifications);
        Collections.reverse(result);
        return result;
    }

    public void markRead(String notificationId) {
        if (notificationId == null) {
            return;
        }
        // Finds the first matching id, then indexOf finds the same record again by equality. An
        // unknown id changes nothing, and an already-read notification is replaced by an equal
        // copy.
        notifications.stream()
                .filter(n -> n.id().equals(notificationId))
                .findFirst()
                .ifPresent(n -> notifications.set(notifications.indexOf(n), new AppNotification(
                            n.id(), n.title(), n.message(), n.type(), n.timestamp(), true)));
    }

    public void clearAll() {
        notifications.clear();
        log.info("All notifications cleared");
    }

    public int unreadCount() {
        return (int) notifications.stream().filter(n -> !n.read()).count();
    }

    /**
     * Only logs; no channel is stored.
     */
    public void registerChannel(String channelId, String channelName) {
        if (channelId == null || channelName == null) {
            return;
        }
        log.info("Channel registered: {} ({})", channelId, channelName);
    }
}
