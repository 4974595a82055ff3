/*
 * Keeps devices in a map by device ID, plus a per-user list of device IDs and an atomic counter
 * that moves with each insert into or removal from the device map. register writes to all three
 * only when the device ID is new, unregister removes the device from the map and from every user's
 * list, and updateLastSeen swaps in a copy with a fresh timestamp. Lookups by user read the ID
 * list and resolve each ID against the device map.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备注册表，管理用户的所有关联设备。
 */
public class DeviceRegistry {

    private static final Logger log = LoggerFactory.getLogger(DeviceRegistry.class);

    private final ConcurrentMap<String, DeviceInfo> devices = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> userDevices = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    /**
     * 注册设备。
     *
     * @param userId     用户 ID
     * @param deviceId   设备 ID
     * @param deviceName 设备名称
     * @param platform   平台
     */
    public void register(String userId, String deviceId, String deviceName, String platform) {
        if (userId == null || deviceId == null) {
            return;
        }
        DeviceInfo info = new DeviceInfo(deviceId, deviceName, platform, System.currentTimeMillis(), true);
        // putIfAbsent makes the first registration win: a repeat of the same device ID, even under
        // another user, leaves the stored info, the counter and the user lists unchanged, though
        // the log line below still runs.
        if (devices.putIfAbsent(deviceId, info) == null) {
            counter.incrementAndGet();
            userDevices.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(deviceId);
        }
        log.info("Device registered in registry: {} ({})", deviceId, platform);
    }

    /**
     * 注销设备。
     *
     * @param deviceId 设备 ID
     * @return 成功返回 true
     */
    public boolean unregister(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        DeviceInfo removed = devices.remove(deviceId);
        if (removed != null) {
            counter.decrementAndGet();
            // The removed device's owner is not recorded, so every user's list is scanned;
            // CopyOnWriteArrayList lets this run while other threads read or add.
            userDevices.values().forEach(list -> list.remove(deviceId));
            log.info("Device unregistered: {}", deviceId);
            return true;
        }
        return false;
    }

    /**
     * 获取设备信息。
     *
     * @param deviceId 设备 ID
     * @return 设备信息
     */
    public DeviceInfo get(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        return devices.get(deviceId);
    }

    /**
     * 获取用户的所有设备。
     *
     * @param userId 用户 ID
     * @return 设备列表
     */
    public List<DeviceInfo> getUserDevices(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<String> ids = userDevices.getOrDefault(userId, List.of());
        // IDs whose device has already left the map resolve to null and are dropped, so the result
        // holds only devices present at lookup time.
        return ids.stream().map(devices::get).filter(d -> d != null).toList();
    }

    /**
     * 更新设备最后在线时间。
     *
     * @param deviceId 设备 ID
     */
    public void updateLastSeen(String deviceId) {
        if (deviceId == null) {
            return;
        }
        DeviceInfo existing = devices.get(deviceId);
        if (existing != null) {
            // Only the timestamp changes; name, platform and active flag are copied from the
            // current record.
            devices.put(deviceId, new DeviceInfo(existing.deviceId(), existing.deviceName(),
                existing.platform(), System.currentTimeMillis(), existing.active()));
        }
    }

    /**
     * 获取设备总数。
     *
     * @return 设备总数
     */
    public int deviceCount() {
        return counter.get();
    }

    /**
     * 获取用户的在线设备。
     *
     * @param userId 用户 ID
     * @return 在线设备列表
     */
    public List<DeviceInfo> activeDevices(String userId) {
        if (userId == null) {
            return List.of();
        }
        return getUserDevices(userId).stream().filter(DeviceInfo::active).toList();
    }
}
