/*
 * Tracks registered devices by device id, keeping each device's record and its owning user in two
 * separate maps joined on that id. getUserDevices rebuilds a user's list on every call by looking
 * up the owner of each stored device.
 */
package com.mivetix.core.cloudsync;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class DeviceRegistry {
    public record CloudDevice(String deviceId, String deviceName, String platform,
                              long registeredAt, long lastSeen) {}

    private final ConcurrentMap<String, CloudDevice> devices = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, String> deviceUsers = new ConcurrentHashMap<>();

    public void registerDevice(String userId, String deviceId, String deviceName, String platform) {
        // Any null argument makes registration a silent no-op.
        if (userId == null || deviceId == null || deviceName == null || platform == null) return;
        long now = System.currentTimeMillis();
        // Registering an existing device id replaces its record, resets both timestamps to now and
        // reassigns its owner.
        devices.put(deviceId, new CloudDevice(deviceId, deviceName, platform, now, now));
        deviceUsers.put(deviceId, userId);
    }

    public boolean unregisterDevice(String userId, String deviceId) {
        if (userId == null || deviceId == null) return false;
        // True only when a device record was present and removed.
        return devices.remove(deviceId) != null;
    }

    public List<CloudDevice> getUserDevices(String userId) {
        return devices.values().stream()
                .filter(d -> Objects.equals(deviceUsers.get(d.deviceId()), userId))
                .collect(Collectors.toList());
    }

    public CloudDevice getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    public boolean isRegistered(String deviceId) {
        return deviceId != null && devices.containsKey(deviceId);
    }
}
