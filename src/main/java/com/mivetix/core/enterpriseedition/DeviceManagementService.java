/*
 * Tracks device enrollments in memory keyed by device id, so each device has at most one
 * enrollment. Enrolling creates an "active" record. A status change replaces the record with a
 * copy that keeps the organization, name and enrollment time.
 */
package com.mivetix.core.enterpriseedition;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManagementService {
    private static final Logger log = LoggerFactory.getLogger(DeviceManagementService.class);
    private final Map<String, DeviceEnrollment> devices = new ConcurrentHashMap<>();

    public DeviceEnrollment enrollDevice(String organizationId, String deviceId, String deviceName) {
        DeviceEnrollment record = new DeviceEnrollment(deviceId, organizationId, deviceName, "active", Instant.now());
        // put replaces any enrollment with the same device id, so enrolling a device again moves
        // it to the new organization and resets enrolledAt.
        devices.put(deviceId, record);
        log.info("Device enrolled: {} - {} in organization {}", deviceId, deviceName, organizationId);
        return record;
    }

    public boolean unenrollDevice(String deviceId) {
        // remove returns the previous value, so null means the device was not enrolled; false is
        // then returned without logging.
        DeviceEnrollment removed = devices.remove(deviceId);
        if (removed != null) {
            log.info("Device unenrolled: {}", deviceId);
            return true;
        }
        return false;
    }

    public DeviceEnrollment getDevice(String deviceId) { return devices.get(deviceId); }

    public List<DeviceEnrollment> getOrganizationDevices(String organizationId) {
        // Scans every enrollment; a null organization id matches nothing.
        return devices.values().stream()
            .filter(d -> d.organizationId().equals(organizationId))
            .toList();
    }

    public DeviceEnrollment updateDeviceStatus(String deviceId, String status) {
        DeviceEnrollment existing = devices.get(deviceId);
        // An unknown device returns null and nothing is stored.
        if (existing == null) return null;
        DeviceEnrollment updated = new DeviceEnrollment(deviceId, existing.organizationId(), existing.deviceName(), status, existing.enrolledAt());
        devices.put(deviceId, updated);
        log.info("Device status updated: {} -> {}", deviceId, status);
        return updated;
    }

    public int deviceCount() { return devices.size(); }

    /**
     * Returns the live map, not a copy, to code in the same package.
     */
    Map<String, DeviceEnrollment> getDevices() { return devices; }
}
