package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues analytics events.
 */
public class AnalyticsBridge {

    private static final Logger log = LoggerFactory.getLogger(AnalyticsBridge.class);

    private final ConcurrentLinkedQueue<String> pendingEvents = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean analyticsEnabled = new AtomicBoolean(true);
    private final AtomicInteger eventCount = new AtomicInteger(0);

    /**
     * Tracks an analytics event.
     * @param event Event name
     * @param properties Event properties
     */
    public void trackEvent(String event, Map<String, String> properties) {
        if (event == null || !analyticsEnabled.get()) return;

        pendingEvents.add(event);
        eventCount.incrementAndGet();
        log.info("Event tracked: {}", event);
    }

    /**
     * Tracks a screen view.
     * @param screenName Screen name
     */
    public void trackScreen(String screenName) {
        if (screenName == null || !analyticsEnabled.get()) return;

        pendingEvents.add("screen:" + screenName);
        eventCount.incrementAndGet();
        log.info("Screen tracked: {}", screenName);
    }

    /**
     * Tracks an error.
     * @param error Error message
     * @param context Error context
     */
    public void trackError(String error, String context) {
        if (error == null || !analyticsEnabled.get()) return;

        pendingEvents.add("error:" + error);
        eventCount.incrementAndGet();
        log.info("Error tracked: {} in {}", error, context);
    }

    /**
     * Flushes pending events.
     */
    public void flush() {
        int count = pendingEvents.size();
        pendingEvents.clear();
        log.info("Flushed {} analytics events", count);
    }

    /**
     * Enables or disables analytics.
     * @param enabled Enable status
     */
    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled.set(enabled);
        log.info("Analytics {}", enabled ? "enabled" : "disabled");
    }

    /**
     * Gets the number of pending events.
     * @return Pending event count
     */
    public int getPendingEventCount() {
        return pendingEvents.size();
    }
}
