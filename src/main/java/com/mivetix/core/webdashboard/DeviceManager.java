/*
 * Stores devices in a concurrent map keyed by device id. Devices are tied to users only through a
 * "userId_" prefix on the device id. Trust changes swap in a copy with the flag changed, done
 * atomically per key by computeIfPresent. Counting a user's devices reuses the same prefix filter
 * as listing them.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
    private static final Logger log = LoggerFactory.getLogger(DeviceManager.class);

    /**
     * Keyed by device id; ownership comes only from the id prefix.
     */
    private final ConcurrentHashMap<String, DeviceInfo> devices = new ConcurrentHashMap<>();

    public List<DeviceInfo> getDevices(String userId) {
        if (userId == null) {
            return List.of();
        }
        // "u1" owns "u1_phone" but not "u10_phone", because the underscore ends the prefix. The
        // result is a new mutable ArrayList in map iteration order.
        return devices.values().stream()
                .filter(d -> d.deviceId().startsWith(userId + "_"))
                .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
    }

    /**
     * A device with an existing id replaces the earlier entry. A null device throws
     * NullPointerException at deviceId().
     */
    public void addDevice(DeviceInfo device) {
        devices.put(device.deviceId(), device);
    }

    public DeviceInfo getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    public void trustDevice(String deviceId) {
        if (deviceId == null) {
            return;
        }
        // computeIfPresent makes an unknown id a no-op, though the log line is still written.
        // lastSeen and the other fields are copied unchanged.
        devices.computeIfPresent(deviceId, (k, d) -> new DeviceInfo(d.deviceId(), d.deviceName(),
                d.platform(), true, d.lastSeen()));
        log.info("Device trusted: {}", deviceId);
    }

    public void untrustDevice(String deviceId) {
        if (deviceId == null) {
            return;
        }
        devices.computeIfPresent(deviceId, (k, d) -> new DeviceInfo(d.deviceId(), d.deviceName(),
                d.platform(), false, d.lastSeen()));
        log.info("Device untrusted: {}", deviceId);
    }

    public boolean removeDevice(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        // True only when an entry existed and was removed.
        return devices.remove(deviceId) != null;
    }

    public boolean signOutDevice(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        log.info("Device signed out: {}", deviceId);
        // The map is left unchanged; this only reports whether the id is known.
        return devices.containsKey(deviceId);
    }

    public int deviceCount(String userId) {
        // Builds the full filtered list only to take its size.
        return getDevices(userId).size();
    }
}
