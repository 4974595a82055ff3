/*
 * Returns fixed diagnostic snapshots. generateReport repeats the same device, performance and
 * battery values instead of calling the other collectors.
 */
package com.mivetix.core.steamdeck;

public class DiagnosticsCollector {

    public DeviceInfo collectDeviceInfo() {
        // 16384 MB is 16 GiB of RAM.
        return new DeviceInfo("Steam Deck", "SteamOS 3.5", "Van Gogh (AMD APU)", 16384);
    }

    public PerfMetrics collectPerformanceMetrics() {
        return new PerfMetrics(60.0, 72.5, 6144);
    }

    public BatteryStatus collectBatteryInfo() {
        return new BatteryStatus(85, true, 180);
    }

    public SDReport generateReport() {
        return new SDReport("Steam Deck", "SteamOS 3.5", 60.0, 72.5, 85, true);
    }
}
