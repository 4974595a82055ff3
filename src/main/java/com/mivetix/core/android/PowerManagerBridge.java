/*
 * Holds battery and power settings in atomics that callers read and set directly. It starts at
 * level 85, not charging, power save off, and ignoring battery optimizations.
 * AndroidPlatformService reads level, charging and power save to build a BatteryInfo.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PowerManagerBridge {

    private static final Logger log = LoggerFactory.getLogger(PowerManagerBridge.class);
    /**
     * Starts true, and the request method only sets it true again; the class has no method that
     * clears it.
     */
    private final AtomicBoolean ignoringOptimizations = new AtomicBoolean(true);
    private final AtomicBoolean charging = new AtomicBoolean(false);
    private final AtomicInteger batteryLevel = new AtomicInteger(85);
    private final AtomicBoolean powerSaveMode = new AtomicBoolean(false);

    public boolean isIgnoringBatteryOptimizations() { return ignoringOptimizations.get(); }

    public void requestBatteryOptimizationIgnore() {
        ignoringOptimizations.set(true);
        log.debug("Battery optimization ignore requested", new Object[0]);
    }

    public boolean isCharging() { return charging.get(); }

    public int getBatteryLevel() { return batteryLevel.get(); }

    public boolean getPowerSaveMode() { return powerSaveMode.get(); }

    /**
     * Only logs; no state changes.
     */
    public void startForegroundService() { log.debug("Foreground service started", new Object[0]); }

    public void setCharging(boolean charging) { this.charging.set(charging); }

    /**
     * Any int is stored as given, with no range check.
     */
    public void setBatteryLevel(int level) { this.batteryLevel.set(level); }

    public void setPowerSaveMode(boolean enabled) { this.powerSaveMode.set(enabled); }
}
