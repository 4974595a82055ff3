/*
 * Stores shown notifications under an increasing integer id, so each can later be dismissed by id
 * or all cleared together. Only its own accessors read or write the enabled flag; showNotification
 * stores entries whatever its value.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationRouter {
    private static final Logger log = LoggerFactory.getLogger(NotificationRouter.class);
    private final ConcurrentHashMap<Integer, SDNotification> notifications = new ConcurrentHashMap<>();
    private final AtomicInteger idCounter = new AtomicInteger(0);
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    public void showNotification(String title, String body) {
        if (title == null) return;
        // Ids start at 1 and are never reused, even after dismiss or clearAll, because the counter
        // is never reset.
        int id = idCounter.incrementAndGet();
        var notification = new SDNotification(id, title, body, System.currentTimeMillis());
        notifications.put(id, notification);
        log.debug("Notification shown: {}", title);
    }

    public List<SDNotification> getNotifications() {
        // The values come from a hash map, so the list is not ordered by id or timestamp.
        return List.copyOf(notifications.values());
    }

    public void dismiss(int id) {
        notifications.remove(id);
    }

    public void clearAll() {
        notifications.clear();
    }

    public boolean areEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }
}
