/*
 * Holds network state in independent atomic flags and a type string, starting online, on Wi-Fi,
 * not cellular, with type "wifi", and pushes each setOnline value to registered observers. The
 * setters do not keep the flags consistent with each other; setWifi(false) leaves the type as
 * "wifi" unless setNetworkType is also called.
 */
package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Connectivity manager stub for iOS platform.
 * Tracks network connectivity state and notifies observers when the online state changes.
 */
public class ConnectivityManager {
    private static final Logger log = LoggerFactory.getLogger(ConnectivityManager.class);
    private final AtomicBoolean online = new AtomicBoolean(true);
    private final AtomicBoolean wifi = new AtomicBoolean(true);
    private final AtomicBoolean cellular = new AtomicBoolean(false);
    private final AtomicReference<String> networkType = new AtomicReference<>("wifi");
    private final AtomicBoolean monitoring = new AtomicBoolean(false);
    /**
     * Copy-on-write list, so an observer added while setOnline is notifying is skipped by that
     * pass instead of causing a concurrent modification error.
     */
    private final List<Consumer<Boolean>> observers = new CopyOnWriteArrayList<>();

    public boolean isOnline() {
        return online.get();
    }

    public boolean isWifi() {
        return wifi.get();
    }

    public boolean isCellular() {
        return cellular.get();
    }

    public String getNetworkType() {
        return networkType.get();
    }

    public void startMonitoring() {
        monitoring.set(true);
        log.debug("Connectivity monitoring started", new Object[0]);
    }

    public void stopMonitoring() {
        monitoring.set(false);
        log.debug("Connectivity monitoring stopped", new Object[0]);
    }

    public void addObserver(Consumer<Boolean> observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public boolean isMonitoring() {
        return monitoring.get();
    }

    public void setOnline(boolean isOnline) {
        online.set(isOnline);
        // Notifies on every call, even when the value is unchanged and whether or not monitoring
        // is on; observers run on the caller's thread in registration order, and one that throws
        // stops the rest.
        observers.forEach(o -> o.accept(isOnline));
    }

    public void setWifi(boolean isWifi) {
        wifi.set(isWifi);
    }

    public void setCellular(boolean isCellular) {
        cellular.set(isCellular);
    }

    public void setNetworkType(String type) {
        networkType.set(type);
    }
}
