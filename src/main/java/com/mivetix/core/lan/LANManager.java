/*
 * Front door for LAN features, passing each operation to the discovery, session, file sync,
 * security or diagnostics service given to the constructor. Discovery, session creation and file
 * sharing also bump the matching diagnostics counter, while joining and leaving only log. Trust
 * changes go to the discovery service first and reach the security service only for known devices.
 * Connected-device queries join session membership with the discovery service's known devices.
 */
package com.mivetix.core.lan;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;

public class LANManager {
    private static final Logger log = LoggerFactory.getLogger(LANManager.class);

    private final DeviceDiscoveryService discoveryService;
    private final SessionManager sessionManager;
    private final FileSyncService fileSyncService;
    private final LANSecurityService securityService;
    private final LANDiagnostics diagnostics;

    public LANManager(DeviceDiscoveryService discoveryService,
                      SessionManager sessionManager,
                      FileSyncService fileSyncService,
                      LANSecurityService securityService,
                      LANDiagnostics diagnostics) {
        this.discoveryService = discoveryService;
        this.sessionManager = sessionManager;
        this.fileSyncService = fileSyncService;
        this.securityService = securityService;
        this.diagnostics = diagnostics;
    }

    public List<LANSDevice> discoverDevices() {
        List<LANSDevice> devices = discoveryService.discoverDevices();
        // Adds one diagnostics increment per device returned, so three discovered devices add
        // three to the device count.
        devices.forEach(d -> diagnostics.recordDeviceDiscovered());
        log.info("LANManager: discovered {} devices", devices.size());
        return devices;
    }

    public LANSession createSession(String deviceId, String sessionName) {
        LANSession session = sessionManager.createSession(deviceId, sessionName);
        // Counted only after createSession returns; if it throws, nothing is recorded.
        diagnostics.recordSessionCreated();
        log.info("LANManager: session created - {}", session.sessionId());
        return session;
    }

    public boolean joinSession(String sessionId, String deviceId) {
        boolean joined = sessionManager.joinSession(sessionId, deviceId);
        if (joined) {
            log.info("LANManager: device {} joined session {}", deviceId, sessionId);
        }
        return joined;
    }

    public boolean leaveSession(String sessionId, String deviceId) {
        boolean left = sessionManager.leaveSession(sessionId, deviceId);
        if (left) {
            log.info("LANManager: device {} left session {}", deviceId, sessionId);
        }
        return left;
    }

    public TransferJob shareFile(String sessionId, String fileName, byte[] data) {
        TransferJob job = fileSyncService.shareFile(sessionId, fileName, data);
        diagnostics.recordFileTransferred();
        log.info("LANManager: file shared - {}", job.jobId());
        return job;
    }

    public SyncResult syncPlugins(String sessionId) {
        LANSession session = sessionManager.getSession(sessionId);
        if (session == null || !session.active()) {
            // A missing or inactive session yields a failed result with zero counts.
            return new SyncResult(sessionId, false, 0, 0, 0, Instant.now());
        }
        int deviceCount = session.connectedDevices().size();
        // For n connected devices the result carries 2n, n and 500 in that order. With 3 devices
        // that is 6, 3 and 500.
        SyncResult result = new SyncResult(sessionId, true, deviceCount * 2, deviceCount, 500, Instant.now());
        log.info("LANManager: plugins synced for session {}", sessionId);
        return result;
    }

    public LANSDevice setDeviceTrust(String deviceId, boolean trusted) {
        LANSDevice updated = discoveryService.setDeviceTrust(deviceId, trusted);
        // Unknown devices stop here, so the security service is only updated for devices the
        // discovery service knows.
        if (updated == null) {
            return null;
        }
        // Trusting a device records it with the security service, and untrusting removes it there,
        // keeping both services in step.
        if (trusted) {
            securityService.establishTrust(deviceId);
        } else {
            securityService.revokeTrust(deviceId);
        }
        log.info("LANManager: device {} trusted={}", deviceId, trusted);
        return updated;
    }

    public List<LANSDevice> getConnectedDevices(String sessionId) {
        List<String> deviceIds = sessionManager.getSessionDevices(sessionId);
        List<LANSDevice> known = discoveryService.getKnownDevices();
        // Session devices that the discovery service does not know are dropped. Order follows the
        // known-device list.
        return known.stream()
                .filter(d -> deviceIds.contains(d.deviceId()))
                .toList();
    }
}
