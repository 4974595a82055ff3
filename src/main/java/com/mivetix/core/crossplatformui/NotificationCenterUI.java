/*
 * Keeps an ordered list of immutable notification records, seeded with three in the constructor.
 * Marking read replaces a record at its index with a copy flagged read. Ids come from a counter
 * that delete and clearAll never reset.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationCenterUI {
    private static final Logger log = LoggerFactory.getLogger(NotificationCenterUI.class);

    public record UINotification(String id, String title, String message, String type, long timestamp, boolean read) {}

    private final CopyOnWriteArrayList<UINotification> notifications = new CopyOnWriteArrayList<>();
    private final AtomicInteger idCounter = new AtomicInteger();

    public NotificationCenterUI() {
        // Seed with some initial notifications
        sendNotification("Welcome", "Welcome to Hero Client!", "info");
        sendNotification("Update Available", "Version 2.0 is ready to install", "update");
        sendNotification("Sync Complete", "Your data has been synchronized", "success");
    }

    public void sendNotification(String title, String message, String type) {
        // The three seeded entries take notif_1 to notif_3, so the first caller notification is
        // notif_4.
        String id = "notif_" + idCounter.incrementAndGet();
        // New notifications start unread and stamped with the current time; type is stored as
        // given.
        notifications.add(new UINotification(id, title, message, type, System.currentTimeMillis(), false));
    }

    public List<UINotification> getNotifications() {
        return List.copyOf(notifications);
    }

    public void markRead(String id) {
        if (id == null) return;
        // An index loop with set is used because CopyOnWriteArrayList iterators do not support
        // modification; it stops at the first unread match, and an already-read match is left
        // untouched and not logged.
        for (int i = 0; i < notifications.size(); i++) {
            var n = notifications.get(i);
            if (n.id().equals(id) && !n.read()) {
                notifications.set(i, new UINotification(n.id(), n.title(), n.message(), n.type(), n.timestamp(), true));
                log.info("Marked notification {} as read", id);
                break;
            }
        }
    }

    public void markAllRead() {
        // Each unread entry is replaced; the log line is written once whatever the count, even
        // zero.
        for (int i = 0; i < notifications.size(); i++) {
            var n = notifications.get(i);
            if (!n.read()) {
                notifications.set(i, new UINotification(n.id(), n.title(), n.message(), n.type(), n.timestamp(), true));
            }
        }
        log.info("Marked all notifications as read");
    }

    public void deleteNotification(String id) {
        if (id == null) return;
        // Removes every entry with this id and logs even when none matched.
        notifications.removeIf(n -> n.id().equals(id));
        log.info("Deleted notification: {}", id);
    }

    public void clearAll() {
        notifications.clear();
        log.info("Cleared all notifications");
    }

    public int unreadCount() {
        // The stream count is a long, cast to int for the return.
        return (int) notifications.stream().filter(n -> !n.read()).count();
    }
}
