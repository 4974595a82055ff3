package com.mivetix.core.lan;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages LAN sync sessions.
 */
public class SessionManager {

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    private final Map<String, LANSession> sessions = new ConcurrentHashMap<>();

    /**
     * Create a new sync session.
     *
     * @param deviceId device creating the session
     * @param sessionName name for the session
     * @return created session
     */
    public LANSession createSession(String deviceId, String sessionName) {
        var sessionId = UUID.randomUUID().toString();
        List<String> devices = new ArrayList<>();
        devices.add(deviceId);

        LANSession session = new LANSession(sessionId, deviceId, sessionName,
                devices, Instant.now(), true);
        sessions.put(sessionId, session);
        log.info("Session created: {} - {} by {}", sessionId, sessionName, deviceId);
        return session;
    }

    /**
     * Get session by ID.
     *
     * @param sessionId session identifier
     * @return session or null
     */
    public LANSession getSession(String sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * Join an existing session.
     *
     * @param sessionId session identifier
     * @param deviceId device joining
     * @return true if joined successfully
     */
    public boolean joinSession(String sessionId, String deviceId) {
        LANSession existing = sessions.get(sessionId);
        if (existing == null || !existing.active()) {
            return false;
        }

        List<String> devices = new ArrayList<>(existing.connectedDevices());
        if (devices.contains(deviceId)) {
            return false;
        }

        devices.add(deviceId);
        LANSession updated = new LANSession(sessionId, existing.deviceId(),
                existing.sessionName(), devices, existing.createdAt(), true);
        sessions.put(sessionId, updated);
        log.info("Device {} joined session {}", deviceId, sessionId);
        return true;
    }

    /**
     * Leave a session.
     *
     * @param sessionId session identifier
     * @param deviceId device leaving
     * @return true if left successfully
     */
    public boolean leaveSession(String sessionId, String deviceId) {
        LANSession existing = sessions.get(sessionId);
        if (existing == null) {
            return false;
        }

        List<String> devices = new ArrayList<>(existing.connectedDevices());
        if (devices.remove(deviceId)) {
            LANSession updated = new LANSession(sessionId, existing.deviceId(),
                    existing.sessionName(), devices, existing.createdAt(),
                    !devices.isEmpty());
            sessions.put(sessionId, updated);
            log.info("Device {} left session {}", deviceId, sessionId);
            return true;
        }
        return false;
    }

    /**
     * End a session.
     *
     * @param sessionId session to end
     * @return true if session was ended
     */
    public boolean endSession(String sessionId) {
        LANSession existing = sessions.get(sessionId);
        if (existing == null) {
            return false;
        }

        LANSession ended = new LANSession(sessionId, existing.deviceId(),
                existing.sessionName(), existing.connectedDevices(),
                existing.createdAt(), false);
        sessions.put(sessionId, ended);
        log.info("Session ended: {}", sessionId);
        return true;
    }

    /**
     * Get all active sessions.
     *
     * @return list of active sessions
     */
    public List<LANSession> getActiveSessions() {
        return sessions.values().stream()
                .filter(LANSession::active)
                .toList();
    }

    /**
     * Get connected devices in a session.
     *
     * @param sessionId session identifier
     * @return list of connected device IDs
     */
    public List<String> getSessionDevices(String sessionId) {
        LANSession session = sessions.get(sessionId);
        if (session == null) {
            return List.of();
        }
        return List.copyOf(session.connectedDevices());
    }

    Map<String, LANSession> getSessions() {
        return sessions;
    }
}
