/*
 * Keeps each user's push notification history in memory plus a map from device token to user;
 * sending a push appends an unread entry to the recipient's history.
 */
package com.mivetix.core.companion;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MobileNotificationService {
    private final ConcurrentHashMap<String, List<CompanionNotification>> notificationHistory;
    private final ConcurrentHashMap<String, String> registeredDevices;
    private final AtomicLong counter;

    public MobileNotificationService() {
        this.notificationHistory = new ConcurrentHashMap<>();
        this.registeredDevices = new ConcurrentHashMap<>();
        // Starts at 1, so ids run notif_1, notif_2 and so on across all users.
        this.counter = new AtomicLong(1);
    }

    public boolean sendPush(String userId, String title, String body) {
        String id = "notif_" + counter.getAndIncrement();
        CompanionNotification notification = new CompanionNotification(id, title, body, "push", false, System.currentTimeMillis());
        notificationHistory.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(notification);
        return true;
    }

    public int sendBulkPush(List<String> userIds, String title, String body) {
        int count = 0;
        for (String userId : userIds) {
            // sendPush always returns true, so the count equals userIds.size(), and a repeated id
            // gets one entry per occurrence.
            if (sendPush(userId, title, body)) {
                count++;
            }
        }
        return count;
    }

    public List<CompanionNotification> getNotificationHistory(String userId) {
        // Returns the stored list itself, or an immutable empty list for a user with no history.
        return notificationHistory.getOrDefault(userId, List.of());
    }

    public boolean registerDevice(String userId, String deviceToken) {
        registeredDevices.put(deviceToken, userId);
        return true;
    }

    public boolean unregisterDevice(String deviceToken) {
        // True only when the token was registered.
        return registeredDevices.remove(deviceToken) != null;
    }
}
