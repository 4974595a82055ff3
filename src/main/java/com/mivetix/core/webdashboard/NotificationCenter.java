/*
 * Keeps one notification queue per user in a concurrent map; new notifications go to the tail, and
 * reads return them newest first. Notifications are immutable records, so marking one read
 * rebuilds a queue with copies. markRead and deleteNotification get only a notification id, so
 * they search every user's queue. unreadCount reads the same queues that the dashboard summary
 * uses.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NotificationCenter {
    private static final Logger log = LoggerFactory.getLogger(NotificationCenter.class);

    /**
     * Keyed by user id; each queue holds notifications in send order, oldest at the head.
     */
    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<WebNotification>> userNotifications = new ConcurrentHashMap<>();

    public List<WebNotification> getNotifications(String userId) {
        ConcurrentLinkedQueue<WebNotification> notifs = userNotifications.get(userId);
        if (notifs == null) {
            return List.of();
        }
        // Copy, then reverse, so the newest comes first: sent A, B, C returns [C, B, A].
        List<WebNotification> result = new ArrayList<>(notifs);
        Collections.reverse(result);
        return result;
    }

    public void markRead(String notificationId) {
        if (notificationId == null) {
            return;
        }
        // Visits every user's queue. A queue without the id is returned as the same instance, so
        // only the owning queue is rebuilt.
        userNotifications.replaceAll((userId, queue) -> {
            if (queue.stream().noneMatch(n -> n.id().equals(notificationId))) {
                return queue;
            }
            ConcurrentLinkedQueue<WebNotification> updated = new ConcurrentLinkedQueue<>();
            // The rebuild keeps the original order and flags every entry that has the matching id.
            queue.forEach(n -> updated.add(!n.id().equals(notificationId) ? n
                    : new WebNotification(n.id(), n.title(), n.message(), n.type(), n.timestamp(), true)));
            return updated;
        });
    }

    /**
     * An unknown user is a no-op. Otherwise every entry is copied with read set to true, and the
     * new queue replaces the old one.
     */
    public void markAllRead(String userId) {
        ConcurrentLinkedQueue<WebNotification> notifs = userNotifications.get(userId);
        if (notifs == null) {
            return;
        }
        ConcurrentLinkedQueue<WebNotification> updated = new ConcurrentLinkedQueue<>();
        notifs.forEach(n -> updated.add(new WebNotification(n.id(), n.title(), n.message(),
                n.type(), n.timestamp(), true)));
        userNotifications.put(userId, updated);
        log.info("All notifications marked read for user: {}", userId);
    }

    public void deleteNotification(String notificationId) {
        if (notificationId == null) {
            return;
        }
        // Removes entries in place from each queue. Queues that become empty stay in the map.
        userNotifications.values().forEach(queue -> queue.removeIf(n -> n.id().equals(notificationId)));
    }

    public int unreadCount(String userId) {
        ConcurrentLinkedQueue<WebNotification> notifs = userNotifications.get(userId);
        if (notifs == null) {
            return 0;
        }
        // Counts entries with read false: 3 sent and one marked read gives 2.
        return (int) notifs.stream().filter(n -> !n.read()).count();
    }

    public void sendNotification(String userId, String title, String message, String type) {
        // A null user, title or message drops the notification silently. A null type becomes
        // "info".
        if (userId == null || title == null || message == null) {
            return;
        }
        String id = UUID.randomUUID().toString();
        WebNotification notification = new WebNotification(id, title, message, type != null ? type : "info",
                System.currentTimeMillis(), false);
        // computeIfAbsent creates the user's queue atomically on the first notification; the id is
        // a random UUID.
        userNotifications.computeIfAbsent(userId, k -> new ConcurrentLinkedQueue<>()).add(notification);
        log.info("Notification sent to {}: {}", userId, title);
    }
}
