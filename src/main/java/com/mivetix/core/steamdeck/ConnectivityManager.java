/*
 * Holds the current network state as independent atomic fields, read and written through getters
 * and setters. Each value is set on its own, so a reader may see, for example, a new connection
 * type together with the old latency. The defaults describe an online, unmetered ethernet link at
 * 15 ms.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class ConnectivityManager {
    private static final Logger log = LoggerFactory.getLogger(ConnectivityManager.class);
    private final AtomicBoolean online = new AtomicBoolean(true);
    private final AtomicReference<String> connectionType = new AtomicReference<>("ethernet");
    private final AtomicBoolean metered = new AtomicBoolean(false);
    private final AtomicLong latencyMs = new AtomicLong(15);

    public boolean isOnline() {
        return online.get();
    }

    public String getConnectionType() {
        return connectionType.get();
    }

    public boolean isMetered() {
        return metered.get();
    }

    public long getLatencyMs() {
        return latencyMs.get();
    }

    public void setOnline(boolean online) {
        this.online.set(online);
    }

    public void setConnectionType(String type) {
        // No check is made here, so null is accepted and later returned by getConnectionType.
        this.connectionType.set(type);
    }

    public void setMetered(boolean metered) {
        this.metered.set(metered);
    }

    public void setLatencyMs(long latencyMs) {
        this.latencyMs.set(latencyMs);
    }
}
