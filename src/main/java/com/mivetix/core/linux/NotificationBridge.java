/*
 * Accepts notification requests and records them in the log, reporting success for any non-null
 * summary and body. The capability list is fixed at construction to "body" and "urgency". The
 * supported flag is only read back through isSupported.
 */
package com.mivetix.core.linux;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationBridge {
    private static final Logger log = LoggerFactory.getLogger(NotificationBridge.class);
    private final List<String> capabilities = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a value set by setSupported on one thread is seen by isSupported on others.
     */
    private volatile boolean supported = true;

    public NotificationBridge() {
        capabilities.add("body");
        capabilities.add("urgency");
    }

    public boolean send(String summary, String body, String urgency) {
        // Only summary and body are checked. A null urgency is accepted and logged as is.
        if (summary == null || body == null) {
            log.warn("send called with null arguments");
            return false;
        }
        log.info("Notification sent: {} - {} (urgency: {})", summary, body, urgency);
        return true;
    }

    public List<String> getCapabilities() {
        // Returns a copy so callers cannot change the stored capabilities.
        return new ArrayList<>(capabilities);
    }

    public void close(int id) {
        log.info("Notification {} closed", id);
    }

    public boolean isSupported() { return supported; }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}
