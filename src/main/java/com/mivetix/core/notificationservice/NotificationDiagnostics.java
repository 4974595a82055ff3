package com.mivetix.core.notificationservice;

import java.util.concurrent.atomic.AtomicLong;

/** Counters of the notification service. */
public class NotificationDiagnostics {

    private final AtomicLong notificationsSent = new AtomicLong(0);
    private final AtomicLong templateRenders = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    /** Counts a sent notification. */
    public void recordNotificationSent() {
        notificationsSent.incrementAndGet();
    }

    /** Counts a rendered template. */
    public void recordTemplateRender() {
        templateRenders.incrementAndGet();
    }

    /** Counts an error from the given source. */
    public void recordError(String source, String message) {
        if (source != null && message != null) {
            errorCount.incrementAndGet();
        }
    }
}
