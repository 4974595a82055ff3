/*
 * Buffers telemetry records in memory as strings and logs each one as it is taken, while an
 * enabled flag is on. Each track method drops the call when disabled, warns and drops it on a null
 * key argument, and otherwise appends one string and increments a counter. flush empties both and
 * reports the count; getPendingEvents reads the counter rather than the list.
 */
package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Telemetry {
    private static final Logger log = LoggerFactory.getLogger(Telemetry.class);
    /**
     * Starts true, so tracking works before any setEnabled call.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    private final List<String> pendingEvents = new CopyOnWriteArrayList<>();
    private final AtomicInteger pendingCount = new AtomicInteger(0);

    public void trackEvent(String eventName, Map<String, String> properties) {
        if (!enabled.get()) return;
        if (eventName == null) { log.warn("trackEvent called with null eventName"); return; }
        pendingEvents.add(eventName);
        pendingCount.incrementAndGet();
        log.info("Tracked event: {}", eventName);
    }

    public void trackMetric(String name, double value) {
        if (!enabled.get()) return;
        if (name == null) { log.warn("trackMetric called with null name"); return; }
        // A call trackMetric("fps", 59.5) stores "metric:fps=59.5".
        pendingEvents.add("metric:" + name + "=" + value);
        pendingCount.incrementAndGet();
        log.info("Tracked metric: {}={}", name, value);
    }

    public void trackError(String error, String context) {
        if (!enabled.get()) return;
        if (error == null) { log.warn("trackError called with null error"); return; }
        // A null context is not rejected; string concatenation turns it into "ctx=null".
        pendingEvents.add("error:" + error + " ctx=" + context);
        pendingCount.incrementAndGet();
        log.info("Tracked error: {} context={}", error, context);
    }

    public void flush() {
        // When disabled, flush returns early, so pending entries stay buffered until tracking is
        // enabled again.
        if (!enabled.get()) return;
        int flushed = pendingCount.get();
        pendingEvents.clear();
        pendingCount.set(0);
        log.info("Flushed {} events", flushed);
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
        log.info("Telemetry enabled: {}", enabled);
    }

    public boolean isEnabled() { return enabled.get(); }

    public int getPendingEvents() { return pendingCount.get(); }
}
