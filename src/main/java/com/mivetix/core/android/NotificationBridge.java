/*
 * Records notification channels and sent notifications in two concurrent maps without showing
 * anything. Channels are keyed by id and replaced on reuse. Notifications are keyed by a
 * counter-issued integer id and removed by cancelNotification or cancelAll. The enabled flag is
 * stored and reported but never consulted by the other methods.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationBridge {

    private static final Logger log = LoggerFactory.getLogger(NotificationBridge.class);
    private final ConcurrentHashMap<String, ChannelInfo> channels = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, NotificationInfo> notifications = new ConcurrentHashMap<>();
    private final AtomicInteger idCounter = new AtomicInteger(0);
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * Package-private value holders for the map entries.
     */
    record ChannelInfo(String id, String name, String importance) {}
    record NotificationInfo(int id, String channelId, String title, String body) {}

    public void createChannel(String id, String name, String importance) {
        if (id == null || name == null) return;
        // A null importance is stored as "IMPORTANCE_DEFAULT"; a null id or name makes the call a
        // silent no-op.
        String imp = importance != null ? importance : "IMPORTANCE_DEFAULT";
        channels.put(id, new ChannelInfo(id, name, imp));
        log.debug("Notification channel created: {}", id);
    }

    /**
     * Does not check that the channel was created or that notifications are enabled. Only a null
     * channel or title is dropped, and a null body is accepted.
     */
    public void sendNotification(String channelId, String title, String body) {
        if (channelId == null || title == null) return;
        // Ids start at 1 because the counter begins at 0 and is incremented first, so the first
        // three sends get 1, 2 and 3. Cancelled ids are not reused.
        int nid = idCounter.incrementAndGet();
        notifications.put(nid, new NotificationInfo(nid, channelId, title, body));
        log.debug("Notification sent: {} on channel {}", title, channelId);
    }

    public void cancelNotification(int id) {
        // An unknown id changes nothing.
        notifications.remove(id);
    }

    public void cancelAll() {
        notifications.clear();
    }

    public boolean areNotificationsEnabled() { return enabled.get(); }

    public void setEnabled(boolean enabled) { this.enabled.set(enabled); }

    public int notificationCount() { return notifications.size(); }

    /**
     * Channels are never removed, so this count only grows or stays the same.
     */
    public int channelCount() { return channels.size(); }
}
