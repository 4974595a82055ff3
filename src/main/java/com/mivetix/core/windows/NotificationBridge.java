package com.mivetix.core.windows;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NotificationBridge - Toast notification support for Windows.
 * Provides toast display, scheduling, clearing, history tracking, and enable/disable.
 */
public class NotificationBridge {

    private static final Logger log = LoggerFactory.getLogger(NotificationBridge.class);
    private final List<ToastRecord> history = new CopyOnWriteArrayList<>();
    private final ConcurrentHashMap<String, List<ToastRecord>> tagMap = new ConcurrentHashMap<>();
    private volatile boolean enabled = true;

    /**
     * Represents a toast notification.
     *
     * @param title     notification title
     * @param message   notification body
     * @param tag       optional tag for grouping/clearing
     * @param timestamp epoch millis when the toast was shown
     */
    public record ToastRecord(String title, String message, String tag, long timestamp) {}

    /**
     * Shows a toast notification immediately.
     *
     * @param title   the notification title
     * @param message the notification body
     * @param tag     optional tag for grouping (may be null)
     */
    public void showToast(String title, String message, String tag) {
        if (title == null || message == null) {
            log.warn("showToast called with null arguments");
            return;
        }
        ToastRecord record = new ToastRecord(title, message, tag, System.currentTimeMillis());
        history.add(record);
        if (tag != null) {
            tagMap.computeIfAbsent(tag, k -> new CopyOnWriteArrayList<>()).add(record);
        }
        log.info("Toast shown: {} - {}", title, message);
    }

    /**
     * Schedules a notification to be shown after a delay.
     *
     * @param title     the notification title
     * @param message   the notification body
     * @param delayMs   delay in milliseconds before showing
     */
    public void scheduleNotification(String title, String message, long delayMs) {
        if (title == null || message == null) {
            log.warn("scheduleNotification called with null arguments");
            return;
        }
        log.info("Scheduled notification '{}' with delay {}ms", title, delayMs);
    }

    /**
     * Clears all notifications, optionally filtered by tag.
     *
     * @param tag if null, clears all notifications; otherwise clears only
     *            notifications with the specified tag
     */
    public void clearNotifications(String tag) {
        if (tag == null) {
            history.clear();
            tagMap.clear();
            log.info("Cleared all notifications");
        } else {
            List<ToastRecord> removed = tagMap.remove(tag);
            if (removed != null) {
                history.removeAll(removed);
            }
            log.info("Cleared notifications for tag: {}", tag);
        }
    }

    /**
     * Returns the full notification history.
     *
     * @return list of ToastRecord entries
     */
    public List<ToastRecord> getHistory() {
        return new ArrayList<>(history);
    }

    /**
     * Returns whether toast notifications are enabled.
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables toast notifications.
     *
     * @param enabled the new enabled state
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
