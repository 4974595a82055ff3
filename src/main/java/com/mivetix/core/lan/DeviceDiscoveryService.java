/*
 * Keeps a map of known LAN devices by id and adds a batch of new device entries on each discovery
 * call. Devices can be queried for status, forgotten, or have their trust flag changed. Changing
 * trust replaces the stored record, since LANSDevice is immutable. Package-private methods let
 * code in the same package add devices and read the live map.
 */
package com.mivetix.core.lan;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceDiscoveryService {
    private static final Logger log = LoggerFactory.getLogger(DeviceDiscoveryService.class);

    /**
     * Device ids must be non-null, because ConcurrentHashMap rejects null keys with a
     * NullPointerException.
     */
    private final Map<String, LANSDevice> knownDevices = new ConcurrentHashMap<>();

    public List<LANSDevice> discoverDevices() {
        List<LANSDevice> discovered = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String id = UUID.randomUUID().toString();
            LANSDevice device = new LANSDevice(id, "Device-" + id.substring(0, 8),
                    "192.168.1." + (100 + i), "available", false, Instant.now());
            knownDevices.put(id, device);
            discovered.add(device);
        }
        log.info("Discovered {} devices", discovered.size());
        return discovered;
    }

    public List<LANSDevice> getKnownDevices() {
        return List.copyOf(knownDevices.values());
    }

    public boolean forgetDevice(String deviceId) {
        LANSDevice removed = knownDevices.remove(deviceId);
        if (removed != null) {
            log.info("Device forgotten: {}", deviceId);
            return true;
        }
        return false;
    }

    public String getDeviceStatus(String deviceId) {
        LANSDevice device = knownDevices.get(deviceId);
        // Unknown ids report "unknown" rather than null.
        return device == null ? "unknown" : device.status();
    }

    public LANSDevice setDeviceTrust(String deviceId, boolean trusted) {
        LANSDevice existing = knownDevices.get(deviceId);
        if (existing == null) return null;
        // Keeps name, address, status and lastSeen, and changes only the trusted flag. Unknown ids
        // return null without adding an entry.
        LANSDevice updated = new LANSDevice(deviceId, existing.deviceName(),
                existing.ipAddress(), existing.status(), trusted, existing.lastSeen());
        knownDevices.put(deviceId, updated);
        log.info("Device trust updated: {} -> {}", deviceId, trusted);
        return updated;
    }

    void addDevice(LANSDevice device) {
        knownDevices.put(device.deviceId(), device);
    }

    Map<String, LANSDevice> getKnownDevicesMap() {
        // Returns the live map, not a copy, so changes made through it affect this service
        // directly.
        return knownDevices;
    }
}
