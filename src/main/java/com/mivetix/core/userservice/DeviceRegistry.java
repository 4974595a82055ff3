/*
 * Tracks devices by device id and, separately, the device ids that belong to each user, along with
 * an atomic count of registered devices. Registration and removal update all three, and a lookup
 * by user resolves the stored ids through the device map. A device id is unique across all users,
 * so the first registration of an id wins.
 */
package com.mivetix.core.userservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceRegistry {

    private static final Logger log = LoggerFactory.getLogger(DeviceRegistry.class);
    private final ConcurrentMap<String, DeviceInfo> devices = new ConcurrentHashMap<>();
    /**
     * Each user's list is a CopyOnWriteArrayList, so concurrent adds, removes and stream iteration
     * do not interfere with each other.
     */
    private final ConcurrentMap<String, List<String>> userDevices = new ConcurrentHashMap<>();
    /**
     * Kept apart from devices.size(); it is incremented only after a successful putIfAbsent and
     * decremented only after a successful remove.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public boolean registerDevice(String userId, String deviceId, String deviceName, String platform) {
        if (userId == null || deviceId == null) return false;
        DeviceInfo info = new DeviceInfo(deviceId, deviceName, platform, System.currentTimeMillis(), true);
        // putIfAbsent makes the duplicate check and the insert one atomic step. A second call with
        // the same device id returns false, even for a different user, and leaves the stored
        // record unchanged.
        if (devices.putIfAbsent(deviceId, info) == null) {
            counter.incrementAndGet();
            userDevices.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(deviceId);
            log.info("Device registered: {} for user {}", deviceId, userId);
            return true;
        }
        return false;
    }

    public boolean removeDevice(String userId, String deviceId) {
        if (userId == null || deviceId == null) return false;
        // The device record is removed by device id alone; the user id only chooses which user's
        // list the id is dropped from.
        DeviceInfo removed = devices.remove(deviceId);
        if (removed != null) {
            counter.decrementAndGet();
            List<String> userDeviceList = userDevices.get(userId);
            if (userDeviceList != null) {
                userDeviceList.remove(deviceId);
            }
            log.info("Device removed: {} for user {}", deviceId, userId);
            return true;
        }
        return false;
    }

    public List<DeviceInfo> getUserDevices(String userId) {
        if (userId == null) return List.of();
        // An unknown user yields an empty list, and the null filter skips ids whose device record
        // no longer exists.
        List<String> ids = userDevices.getOrDefault(userId, List.of());
        return ids.stream()
                .map(devices::get)
                .filter(d -> d != null)
                .toList();
    }

    public DeviceInfo getDevice(String deviceId) {
        if (deviceId == null) return null;
        return devices.get(deviceId);
    }

    /**
     * Records are immutable, so this replaces the record with a copy stamped with the current
     * time. Unknown ids are ignored.
     */
    public void updateLastSeen(String deviceId) {
        if (deviceId == null) return;
        DeviceInfo existing = devices.get(deviceId);
        if (existing != null) {
            devices.put(deviceId, new DeviceInfo(
                    existing.deviceId(), existing.deviceName(),
                    existing.platform(), System.currentTimeMillis(), existing.active()));
        }
    }

    public int deviceCount() {
        return counter.get();
    }
}
