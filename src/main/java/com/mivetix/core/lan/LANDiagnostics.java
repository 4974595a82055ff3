/*
 * Counts LAN events in four independent atomic counters and reports them as a LANReport. Each
 * record method increments one counter and logs. generateReport reads all four counters, and reset
 * sets them to zero.
 */
package com.mivetix.core.lan;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

public class LANDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(LANDiagnostics.class);

    /**
     * The counters are independent, so a report taken while other threads increment or reset may
     * combine values from different moments.
     */
    private final AtomicInteger deviceCount = new AtomicInteger();
    private final AtomicInteger sessionCount = new AtomicInteger();
    private final AtomicInteger transferCount = new AtomicInteger();
    private final AtomicInteger errorCount = new AtomicInteger();

    public void recordDeviceDiscovered() {
        deviceCount.incrementAndGet();
        log.info("LAN diagnostics: device discovered");
    }

    public void recordSessionCreated() {
        sessionCount.incrementAndGet();
        log.info("LAN diagnostics: session created");
    }

    public void recordFileTransferred() {
        transferCount.incrementAndGet();
        log.info("LAN diagnostics: file transferred");
    }

    public void recordError() {
        errorCount.incrementAndGet();
        log.warn("LAN diagnostics: error recorded");
    }

    public int totalDevices() {
        return deviceCount.get();
    }

    public int totalSessions() {
        return sessionCount.get();
    }

    public int totalTransfers() {
        return transferCount.get();
    }

    public int errorCount() {
        return errorCount.get();
    }

    public LANReport generateReport() {
        // Reads each counter separately, so the four values are not one atomic snapshot.
        return new LANReport(
                deviceCount.get(),
                sessionCount.get(),
                transferCount.get(),
                errorCount.get(),
                Instant.now()
        );
    }

    public void reset() {
        // Each counter is zeroed on its own, so an increment landing after its counter's set
        // survives the reset.
        deviceCount.set(0);
        sessionCount.set(0);
        transferCount.set(0);
        errorCount.set(0);
    }
}
