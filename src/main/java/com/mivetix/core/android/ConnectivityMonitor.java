/*
 * Holds the current network state as independent atomic flags and values that callers set. It
 * starts as online over WIFI with signal strength 4 and monitoring off. Only setOnline and
 * setNetworkType report to the diagnostics, and only after setDiagnostics has supplied one. The
 * monitoring flag is kept on its own and does not gate any setter.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ConnectivityMonitor {

    private static final Logger log = LoggerFactory.getLogger(ConnectivityMonitor.class);
    private final AtomicBoolean online = new AtomicBoolean(true);
    private final AtomicBoolean wifi = new AtomicBoolean(true);
    private final AtomicBoolean cellular = new AtomicBoolean(false);
    private final AtomicReference<String> networkType = new AtomicReference<>("WIFI");
    private final AtomicInteger signalStrength = new AtomicInteger(4);
    private final AtomicBoolean monitoring = new AtomicBoolean(false);
    /**
     * Null until setDiagnostics runs, and the setters check for that before recording.
     */
    private volatile AndroidDiagnostics diagnostics;

    public void setDiagnostics(AndroidDiagnostics diagnostics) { this.diagnostics = diagnostics; }

    public boolean isOnline() { return online.get(); }
    public boolean isWifi() { return wifi.get(); }
    public boolean isCellular() { return cellular.get(); }
    public String getNetworkType() { return networkType.get(); }
    public int getSignalStrength() { return signalStrength.get(); }

    /**
     * Only flips the flag and logs. No other state changes, and the setters work whether or not
     * monitoring is on.
     */
    public void startMonitoring() { monitoring.set(true); log.debug("Connectivity monitoring started", new Object[0]); }
    public void stopMonitoring() { monitoring.set(false); log.debug("Connectivity monitoring stopped", new Object[0]); }
    public boolean isMonitoring() { return monitoring.get(); }

    /**
     * A change is counted on every call, even one that repeats the current value, and it is tagged
     * with the type already stored.
     */
    public void setOnline(boolean online) { this.online.set(online); if (diagnostics != null) diagnostics.recordNetworkChange(networkType.get()); }
    /**
     * The wifi and cellular flags are not tied to networkType or to each other, so both can be
     * true, or both false, at once.
     */
    public void setWifi(boolean wifi) { this.wifi.set(wifi); }
    public void setCellular(boolean cellular) { this.cellular.set(cellular); }
    /**
     * Every call is counted, including one that sets the same type again.
     */
    public void setNetworkType(String type) { this.networkType.set(type); if (diagnostics != null) diagnostics.recordNetworkChange(type); }
    public void setSignalStrength(int strength) { this.signalStrength.set(strength); }
}
