/*
 * Queues telemetry events in memory while opted in, which is the default, and drops them
 * otherwise. flush empties the queue, and getPendingEvents returns a copy. Crash reports go
 * through sendEvent as "crash" events carrying the report text.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Telemetry and analytics bridge with opt-in control.
 */
public class TelemetryBridge {

    private static final Logger log = LoggerFactory.getLogger(TelemetryBridge.class);

    private final ConcurrentLinkedQueue<TelemetryEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean optedIn = new AtomicBoolean(true);

    public void sendEvent(String eventType, Map<String, String> data) {
        if (eventType == null || !optedIn.get()) {
            return;
        }
        TelemetryEvent event = new TelemetryEvent(
                eventType,
                data != null ? data : Map.of(),
                System.currentTimeMillis()
        );
        pendingEvents.add(event);
        log.info("Telemetry event sent: {}", eventType);
    }

    public void sendCrashReport(String report) {
        if (report == null || !optedIn.get()) {
            return;
        }
        // Map.of rejects null values, which is why the null report check comes first.
        sendEvent("crash", Map.of("report", report));
        log.info("Crash report sent");
    }

    public List<TelemetryEvent> getPendingEvents() {
        return Collections.unmodifiableList(new ArrayList<>(pendingEvents));
    }

    public void flush() {
        int count = pendingEvents.size();
        // Events are discarded, not delivered anywhere, and the logged count is taken before
        // clearing.
        pendingEvents.clear();
        log.info("Flushed {} telemetry events", count);
    }

    public void setOptIn(boolean optedIn) {
        // Opting out blocks new events but keeps any already queued.
        this.optedIn.set(optedIn);
        log.info("Telemetry opt-in set to: {}", optedIn);
    }

    public boolean isOptedIn() {
        return optedIn.get();
    }
}
