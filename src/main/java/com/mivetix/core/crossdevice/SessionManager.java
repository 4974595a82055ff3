/*
 * Tracks sessions in a map by random UUID; a session starts active, and ending it stores an
 * inactive copy instead of removing it, so ended sessions still appear in getUserSessions. Device
 * lookups scan every stored session for an active one with that device ID.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 跨设备会话管理器，管理用户在不同设备上的会话。
 */
public class SessionManager {

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    private final ConcurrentMap<String, DeviceSession> sessions = new ConcurrentHashMap<>();

    /**
     * 启动新会话。
     *
     * @param userId   用户 ID
     * @param deviceId 设备 ID
     * @return 会话对象
     */
    public DeviceSession startSession(String userId, String deviceId) {
        if (userId == null || deviceId == null) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        DeviceSession session = new DeviceSession(id, userId, deviceId, System.currentTimeMillis(), true);
        // No earlier session for the same device is ended here, so a device can hold several
        // active sessions at once.
        sessions.put(id, session);
        log.info("Session started: {} for user {} on device {}", id, userId, deviceId);
        return session;
    }

    /**
     * 结束会话。
     *
     * @param sessionId 会话 ID
     */
    public void endSession(String sessionId) {
        if (sessionId == null) {
            return;
        }
        // Ending an unknown ID does nothing; ending one twice just writes the same inactive copy
        // again.
        DeviceSession existing = sessions.get(sessionId);
        if (existing != null) {
            sessions.put(sessionId, new DeviceSession(
                existing.id(), existing.userId(), existing.deviceId(),
                existing.startTime(), false));
            log.info("Session ended: {}", sessionId);
        }
    }

    /**
     * 获取设备的活跃会话。
     *
     * @param deviceId 设备 ID
     * @return 会话，不存在返回 null
     */
    public DeviceSession getActiveSession(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        // When several active sessions share the device, findFirst over ConcurrentHashMap values
        // picks one in no defined order.
        return sessions.values().stream()
            .filter(s -> s.deviceId().equals(deviceId) && s.active())
            .findFirst()
            .orElse(null);
    }

    /**
     * 获取用户的所有会话。
     *
     * @param userId 用户 ID
     * @return 会话列表
     */
    public List<DeviceSession> getUserSessions(String userId) {
        if (userId == null) {
            return List.of();
        }
        return sessions.values().stream()
            .filter(s -> s.userId().equals(userId))
            .toList();
    }

    /**
     * 判断设备是否有活跃会话（在线）。
     *
     * @param deviceId 设备 ID
     * @return 在线返回 true
     */
    public boolean isOnline(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        // Uses the same test as getActiveSession, so it is true exactly when that method would
        // return non-null.
        return sessions.values().stream()
            .anyMatch(s -> s.deviceId().equals(deviceId) && s.active());
    }
}
