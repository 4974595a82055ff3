/*
 * Indexes wearable devices by device token, and separately keeps the list of tokens each user
 * owns. register stores a new WearableDevice under its token, replacing any earlier entry for that
 * token. It also adds the token to the user's list once. unregister removes the token from both
 * maps. getUserDevices resolves a user's tokens through the device map.
 */
package com.mivetix.core.wearables;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class DeviceRegistry {
    private final ConcurrentHashMap<String, WearableDevice> devices = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<String>> userDevices = new ConcurrentHashMap<>();
    /**
     * Starts at 1, so the first device id is wdev_1.
     */
    private final AtomicLong counter = new AtomicLong(1);

    public boolean register(String userId, String deviceToken, String platform) {
        String deviceId = "wdev_" + counter.getAndIncrement();
        WearableDevice device = new WearableDevice(deviceId, deviceToken, userId, platform, System.currentTimeMillis(), true);
        devices.put(deviceToken, device);
        List<String> tokens = userDevices.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        // Registering the same token again still replaces the device entry with a new id, but the
        // token is not listed twice.
        if (!tokens.contains(deviceToken)) tokens.add(deviceToken);
        return true;
    }

    public boolean unregister(String deviceToken) {
        WearableDevice device = devices.remove(deviceToken);
        if (device != null) {
            List<String> userDeviceList = userDevices.get(device.userId());
            if (userDeviceList != null) userDeviceList.remove(deviceToken);
            return true;
        }
        return false;
    }

    public List<WearableDevice> getUserDevices(String userId) {
        // A user with no registrations gets an empty list.
        List<String> tokens = userDevices.getOrDefault(userId, List.of());
        // Tokens with no device entry are dropped, so the result may be shorter than the token
        // list.
        return tokens.stream().map(devices::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public WearableDevice getDevice(String deviceToken) { return devices.get(deviceToken); }

    public int deviceCount() { return devices.size(); }
}
