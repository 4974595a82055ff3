/*
 * Tests the LAN manager, which fronts device discovery, sessions, file sharing, plugin sync and
 * device trust, and feeds a diagnostics report. Device ids from discovery are used to create and
 * join sessions. A session holds its connected devices and becomes inactive once the last one
 * leaves. Trust set through the manager shows both in the security service and in discovery's
 * known devices. Services are shared across tests, so report values are compared as deltas.
 */
package com.mivetix.core.lan;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LANManagerTest {

    private static LANManager lan;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        lan = Hero.services().resolve(LANManager.class);
    }

    @Test
    void discoverySessionShareAndReport() {
        LANDiagnostics diag = Hero.services().resolve(LANDiagnostics.class);
        LANReport before = diag.generateReport();
        List<LANSDevice> devices = lan.discoverDevices();
        assertEquals(3, devices.size());
        // Discovery returns three fixed addresses in order. Each device name is "Device-" plus the
        // first eight characters of its id, and no device is trusted at first.
        assertEquals(List.of("192.168.1.100", "192.168.1.101", "192.168.1.102"), devices.stream().map(LANSDevice::ipAddress).toList());
        assertTrue(devices.stream().allMatch(d -> d.deviceName().equals("Device-" + d.deviceId().substring(0, 8)) && !d.trusted()));

        LANSession s = lan.createSession(devices.get(0).deviceId(), "lan-party");
        // The creating device is the first connected device, and the session starts active.
        assertEquals(List.of(devices.get(0).deviceId()), s.connectedDevices());
        assertTrue(s.active());
        TransferJob job = lan.shareFile(s.sessionId(), "pack.zip", new byte[1024]);
        assertEquals(1024, job.size());
        // Sharing finishes immediately, so the status right after is "completed".
        assertEquals("completed", Hero.services().resolve(FileSyncService.class).getTransferStatus(job.jobId()));

        LANReport after = diag.generateReport();
        // One discovery, one session and one share should add 3 devices, 1 session, 1 transfer and
        // no errors.
        assertEquals(List.of(3, 1, 1, 0), List.of(after.totalDevices() - before.totalDevices(), after.totalSessions() - before.totalSessions(),
                after.totalTransfers() - before.totalTransfers(), after.totalErrors() - before.totalErrors()));
    }

    @Test
    void joinLeaveConnectedDevicesAndSync() {
        List<LANSDevice> devices = lan.discoverDevices();
        String a = devices.get(0).deviceId();
        String b = devices.get(1).deviceId();
        LANSession s = lan.createSession(a, "lan-join");
        assertTrue(lan.joinSession(s.sessionId(), b));
        // Joining again with the same device fails, as does joining an unknown session.
        assertFalse(lan.joinSession(s.sessionId(), b));
        assertFalse(lan.joinSession("lan-none", b));
        assertEquals(java.util.Set.of(a, b), java.util.Set.copyOf(lan.getConnectedDevices(s.sessionId()).stream().map(LANSDevice::deviceId).toList()));
        assertEquals(List.of(), lan.getConnectedDevices("lan-none"));

        SyncResult sync = lan.syncPlugins(s.sessionId());
        assertTrue(sync.success());
        // These are the expected file and plugin counts for syncing this two-device session.
        assertEquals(4, sync.filesSynced());
        assertEquals(2, sync.pluginsUpdated());
        assertFalse(lan.syncPlugins("lan-none").success());

        assertTrue(lan.leaveSession(s.sessionId(), a));
        assertTrue(lan.leaveSession(s.sessionId(), b));
        SessionManager sessions = Hero.services().resolve(SessionManager.class);
        // Once both devices have left, the session is inactive but still retrievable. Later joins
        // and syncs on it fail.
        assertFalse(sessions.getSession(s.sessionId()).active());
        assertFalse(lan.joinSession(s.sessionId(), a));
        assertFalse(lan.syncPlugins(s.sessionId()).success());
    }

    @Test
    void endedSessionsLeaveTheActiveList() {
        SessionManager sessions = Hero.services().resolve(SessionManager.class);
        LANSession s = lan.createSession("lan-dev-x", "lan-end");
        // This contains check relies on the returned session being equal to the one stored as
        // active.
        assertTrue(sessions.getActiveSessions().contains(s));
        assertTrue(sessions.endSession(s.sessionId()));
        // Checked by id because the ended session's record differs from the active one returned at
        // creation.
        assertFalse(sessions.getActiveSessions().stream().anyMatch(x -> x.sessionId().equals(s.sessionId())));
        assertFalse(sessions.endSession("lan-none"));
    }

    @Test
    void trustIsOneEntryForDeviceAndSecurity() {
        LANSecurityService security = Hero.services().resolve(LANSecurityService.class);
        DeviceDiscoveryService discovery = Hero.services().resolve(DeviceDiscoveryService.class);
        String id = lan.discoverDevices().get(0).deviceId();
        // Setting trust returns the updated device. An unknown device yields null and stays
        // untrusted in the security service.
        assertTrue(lan.setDeviceTrust(id, true).trusted());
        assertTrue(security.isTrusted(id));
        assertTrue(discovery.getKnownDevices().stream().anyMatch(d -> d.deviceId().equals(id) && d.trusted()));
        assertFalse(lan.setDeviceTrust(id, false).trusted());
        assertFalse(security.isTrusted(id));
        assertNull(lan.setDeviceTrust("lan-unknown", true));
        assertFalse(security.isTrusted("lan-unknown"));

        // The nine-character code is accepted and the eight-character one is refused.
        assertTrue(security.authenticateDevice(id, "123456789"));
        assertFalse(security.authenticateDevice(id, "12345678"));
        assertEquals("hero lan", security.decryptData(security.encryptData("hero lan")));
        // Input that cannot be decoded yields null rather than an exception.
        assertNull(security.decryptData("%%%"));
        assertEquals("available", discovery.getDeviceStatus(id));
        assertTrue(discovery.forgetDevice(id));
        // Forgetting a device changes its status from "available" to "unknown".
        assertEquals("unknown", discovery.getDeviceStatus(id));
    }

    @Test
    void transfersCanBeCancelled() {
        FileSyncService files = Hero.services().resolve(FileSyncService.class);
        // "lan-s" was never created as a session, yet sharing still returns a job.
        TransferJob job = lan.shareFile("lan-s", "lan-a.txt", new byte[3]);
        // An already completed job can still be cancelled. It then reports "cancelled" and stays
        // in the transfer history.
        assertTrue(files.cancelTransfer(job.jobId()));
        assertEquals("cancelled", files.getTransferStatus(job.jobId()));
        assertEquals("not_found", files.getTransferStatus("lan-none"));
        assertFalse(files.cancelTransfer("lan-none"));
        assertTrue(files.getTransferHistory().contains(job));
    }
}
