/*
 * Counts sent notifications, template renders and errors with atomic counters, so concurrent
 * increments are not lost.
 */
package com.mivetix.core.notificationservice;

import java.util.concurrent.atomic.AtomicLong;

public class NotificationDiagnostics {

    private final AtomicLong notificationsSent = new AtomicLong(0);
    private final AtomicLong templateRenders = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    public void recordNotificationSent() {
        notificationsSent.incrementAndGet();
    }

    public void recordTemplateRender() {
        templateRenders.incrementAndGet();
    }

    public void recordError(String source, String message) {
        // An error is counted only when both source and message are non-null; neither value is
        // stored.
        if (source != null && message != null) {
            errorCount.incrementAndGet();
        }
    }
}
