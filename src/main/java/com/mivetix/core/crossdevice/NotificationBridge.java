/*
 * Holds notifications in a map from a string key to an immutable list, appending on send and
 * rebuilding lists when one is marked read. sendNotification files each notification under the
 * user ID it is given, while getNotifications, unreadCount and clearAll look up the key they
 * receive, so they find entries only when passed that same string. Each notification gets a random
 * UUID and starts unread.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 跨设备通知桥接器，管理用户的跨设备通知。
 */
public class NotificationBridge {

    private static final Logger log = LoggerFactory.getLogger(NotificationBridge.class);

    private final ConcurrentMap<String, List<DeviceNotification>> notifications = new ConcurrentHashMap<>();
    private final AtomicInteger unreadCounter = new AtomicInteger();

    /**
     * 向用户发送通知。
     *
     * @param userId       用户 ID
     * @param message      通知消息
     * @param sourceDevice 源设备 ID
     */
    public void sendNotification(String userId, String message, String sourceDevice) {
        if (userId == null || message == null) {
            return;
        }

        String id = UUID.randomUUID().toString();
        DeviceNotification notification = new DeviceNotification(
            id, message, sourceDevice, System.currentTimeMillis(), false);

        // 追加到该用户的通知列表
        notifications.merge(userId, List.of(notification), (old, list) -> {
            List<DeviceNotification> merged = new ArrayList<>(old);
            merged.addAll(list);
            return List.copyOf(merged);
        });

        unreadCounter.incrementAndGet();
        log.info("Notification sent to {}: {}", userId, message);
    }

    /**
     * 获取设备的通知列表。
     *
     * @param deviceId 设备 ID
     * @return 通知列表
     */
    public List<DeviceNotification> getNotifications(String deviceId) {
        if (deviceId == null) {
            return List.of();
        }
        return notifications.getOrDefault(deviceId, List.of());
    }

    /**
     * 标记通知已读。
     *
     * @param notificationId 通知 ID
     */
    public void markRead(String notificationId) {
        if (notificationId == null) {
            return;
        }
        // Notification IDs are not indexed, so every list under every key is rebuilt and each
        // match is swapped for a copy with read set to true; an unknown ID leaves the contents
        // unchanged.
        notifications.replaceAll((key, list) ->
            list.stream()
                .map(n -> n.id().equals(notificationId)
                    ? new DeviceNotification(n.id(), n.message(), n.sourceDevice(), n.timestamp(), true)
                    : n)
                .toList());
    }

    /**
     * 清除设备的全部通知。
     *
     * @param deviceId 设备 ID
     */
    public void clearAll(String deviceId) {
        if (deviceId == null) {
            return;
        }
        notifications.remove(deviceId);
    }

    /**
     * 获取未读通知数。
     *
     * @param deviceId 设备 ID
     * @return 未读数
     */
    public int unreadCount(String deviceId) {
        if (deviceId == null) {
            return 0;
        }
        // Counts entries whose read flag is false; a missing key counts as zero.
        return (int) notifications.getOrDefault(deviceId, List.of()).stream()
            .filter(n -> !n.read())
            .count();
    }
}
