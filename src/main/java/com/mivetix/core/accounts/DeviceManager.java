/*
 * Tracks devices per hero as a map from hero id to a list of Device records, with trust held as a
 * flag on each record. Registration adds an untrusted device, trust and untrust replace the record
 * at its index, and the query methods read the list. Records are immutable, so every change swaps
 * in a new Device.
 */
package com.mivetix.core.accounts;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

    private static final Logger log = LoggerFactory.getLogger(DeviceManager.class);

    /**
     * Timestamps are epoch milliseconds. lastSeen starts equal to registeredAt and is refreshed
     * only when trust changes.
     */
    public record Device(
            String deviceId,
            String deviceName,
            boolean trusted,
            long registeredAt,
            long lastSeen
    ) {}

    private final Map<String, List<Device>> devices = new ConcurrentHashMap<>();

    /**
     * Returns false for a null hero or device id, or when this hero already has the device id. The
     * same id may be registered under different heroes.
     */
    public boolean registerDevice(String heroId, String deviceId, String deviceName) {
        if (heroId == null || deviceId == null) return false;
        List<Device> userDevices = devices.computeIfAbsent(heroId, k -> new ArrayList<>());
        for (Device d : userDevices) {
            if (d.deviceId().equals(deviceId)) return false;
        }
        long now = Instant.now().toEpochMilli();
        Device device = new Device(deviceId, deviceName, false, now, now);
        userDevices.add(device);
        log.info("Device registered: {} for hero {}", deviceId, heroId);
        return true;
    }

    /**
     * Returns false when the hero has no list or no device with that id. The emptied list stays in
     * the map, so deviceCount then reports 0.
     */
    public boolean unregisterDevice(String heroId, String deviceId) {
        List<Device> userDevices = devices.get(heroId);
        if (userDevices != null) {
            boolean removed = userDevices.removeIf(d -> d.deviceId().equals(deviceId));
            if (removed) {
                log.info("Device unregistered: {} for hero {}", deviceId, heroId);
                return true;
            }
        }
        return false;
    }

    public List<Device> getDevices(String heroId) {
        List<Device> userDevices = devices.get(heroId);
        // Returns an immutable snapshot, so later registrations don't show up in it and callers
        // can't edit the stored list.
        return userDevices == null ? List.of() : List.copyOf(userDevices);
    }

    /**
     * Unknown heroes and unknown devices both read as untrusted.
     */
    public boolean isTrustedDevice(String heroId, String deviceId) {
        List<Device> userDevices = devices.get(heroId);
        if (userDevices != null) {
            for (Device d : userDevices) {
                if (d.deviceId().equals(deviceId)) return d.trusted();
            }
        }
        return false;
    }

    /**
     * Replaces the matching record with a trusted copy at the same index, keeping its registration
     * time and refreshing lastSeen. An unknown hero or device is ignored without error.
     */
    public void trustDevice(String heroId, String deviceId) {
        List<Device> userDevices = devices.get(heroId);
        if (userDevices != null) {
            for (int i = 0; i < userDevices.size(); i++) {
                Device d = userDevices.get(i);
                if (d.deviceId().equals(deviceId)) {
                    Device trusted = new Device(d.deviceId(), d.deviceName(), true, d.registeredAt(), Instant.now().toEpochMilli());
                    userDevices.set(i, trusted);
                    log.info("Device trusted: {}", deviceId);
                    return;
                }
            }
        }
    }

    /**
     * Works like trustDevice but clears the flag. It also refreshes lastSeen and ignores unknown
     * ids.
     */
    public void untrustDevice(String heroId, String deviceId) {
        List<Device> userDevices = devices.get(heroId);
        if (userDevices != null) {
            for (int i = 0; i < userDevices.size(); i++) {
                Device d = userDevices.get(i);
                if (d.deviceId().equals(deviceId)) {
                    Device untrusted = new Device(d.deviceId(), d.deviceName(), false, d.registeredAt(), Instant.now().toEpochMilli());
                    userDevices.set(i, untrusted);
                    log.info("Device untrusted: {}", deviceId);
                    return;
                }
            }
        }
    }

    public int deviceCount(String heroId) {
        List<Device> userDevices = devices.get(heroId);
        return userDevices == null ? 0 : userDevices.size();
    }
}
