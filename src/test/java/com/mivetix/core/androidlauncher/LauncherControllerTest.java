/*
 * Drives the launcher controller taken from the shared registry and, through its accessors, the
 * diagnostics, session, storage, account, download, package-verification, notification, update and
 * telemetry parts. Counters are read before acting and compared as deltas because other tests use
 * the same shared objects. Where a test opens a session, logs in, enables offline mode, allocates
 * space or changes the update channel, it undoes that before it ends. This keeps later tests from
 * inheriting that state.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LauncherControllerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static LauncherController launcher() { return Hero.services().resolve(LauncherController.class); }

    @Test
    void initializesAndLaunchesProfiles() {
        LauncherController l = launcher();
        // initialize returns a record, so equality covers both the success flag and the exact
        // message.
        assertEquals(new InitResult(true, "Launcher initialized successfully"), l.initialize());
        AndroidReport before = l.diagnosticsManager().generateReport();
        LaunchStatus ok = l.launchProfile("al-p1");
        assertTrue(ok.success());
        assertEquals("Profile launched: al-p1", ok.message());
        // A successful launch opens a session, and that session becomes the active one.
        assertEquals(ok.sessionId(), l.sessionManager().getActiveSession().id());
        // A null profile fails with no session id. The success and this failure both count as
        // launches, which gives +2 total, +1 successful and +1 failed.
        assertEquals(new LaunchStatus(false, null, "Invalid profile ID"), l.launchProfile(null));
        AndroidReport after = l.diagnosticsManager().generateReport();
        assertEquals(before.totalLaunches() + 2, after.totalLaunches());
        assertEquals(before.successfulLaunches() + 1, after.successfulLaunches());
        assertEquals(before.failedLaunches() + 1, after.failedLaunches());
        // Ends the launched session so no active session is left for other tests.
        l.sessionManager().endSession(ok.sessionId());
    }

    @Test
    void capabilitiesReportFreeStorage() {
        LauncherController l = launcher();
        DeviceCapabilities caps = l.checkCapabilities();
        // Free storage in the capabilities is the storage manager's free byte count divided by
        // 1024 * 1024 with integer division. For example, 1,572,864 bytes gives 1 MB.
        assertEquals(l.storageManager().getFreeSpace() / (1024 * 1024), caps.freeStorageMB());
        assertEquals(34, caps.androidApiLevel());
        assertEquals("arm64-v8a", caps.cpuArch());
    }

    @Test
    void accountLoginLogoutAndOfflineAccess() {
        AccountBootstrap a = launcher().accountBootstrap();
        AccountSession s = a.login("abc");
        // The token "abc" maps to this fixed user id. The expiry must lie more than 86,000,000 ms
        // after the current time.
        assertEquals("user_96354", s.userId());
        assertTrue(s.expiresAt() > System.currentTimeMillis() + 86_000_000L);
        assertTrue(a.isAuthenticated());
        // Offline access is granted while logged in. After logout, both hasOfflineAccess and
        // refreshSession report false even though offline mode was never switched off.
        a.enableOfflineMode(true);
        assertTrue(a.hasOfflineAccess());
        assertTrue(a.refreshSession());
        a.logout();
        assertFalse(a.isAuthenticated());
        assertFalse(a.hasOfflineAccess());
        assertFalse(a.refreshSession());
        // Blank and null tokens both yield no session.
        assertNull(a.login(" "));
        assertNull(a.login(null));
        // Switches offline mode back off so the shared bootstrap is left as it was found.
        a.enableOfflineMode(false);
    }

    @Test
    void downloadsAreTrackedAndCounted() {
        LauncherController l = launcher();
        DownloadEngine d = l.downloadEngine();
        long counted = l.diagnosticsManager().totalDownloads();
        DownloadTask t1 = d.startDownload("https://example.test/al-1", "/tmp/al-1");
        DownloadTask t2 = d.startDownload("https://example.test/al-2", "/tmp/al-2");
        assertEquals("downloading", t1.status());
        // Both starts are counted at once. The count is read here through the report and later
        // directly from the manager.
        assertEquals(counted + 2, l.diagnosticsManager().generateReport().totalDownloads());
        d.pauseDownload(t1.id());
        // A paused task drops out of the active list and comes back when resumed.
        assertFalse(d.getActiveDownloads().stream().anyMatch(t -> t.id().equals(t1.id())));
        d.resumeDownload(t1.id());
        assertTrue(d.getActiveDownloads().stream().anyMatch(t -> t.id().equals(t1.id())));
        d.cancelDownload(t2.id());
        // Retrying a cancelled task does not make it active again.
        d.retryFailed(t2.id());
        assertFalse(d.getActiveDownloads().stream().anyMatch(t -> t.id().equals(t2.id())));
        // A known task with no transfer yet reports 0.0, and an unknown id reports -1.0.
        assertEquals(0.0, d.getProgress(t1.id()));
        assertEquals(-1.0, d.getProgress("al-none"));
        // A null URL yields no task and is not counted, so the total is still counted + 2.
        assertNull(d.startDownload(null, "/tmp/x"));
        assertEquals(counted + 2, l.diagnosticsManager().totalDownloads());
    }

    @Test
    void checksumIsTakenOverTheFileContents(@TempDir Path dir) throws Exception {
        PackageVerifier v = launcher().packageVerifier();
        Path file = Files.writeString(dir.resolve("al-pkg.apk"), "package bytes", StandardCharsets.UTF_8);
        // The expected value is the Base64 text of the SHA-256 digest of the file's bytes, so the
        // verifier must hash the content, not the path.
        String hash = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        assertTrue(v.verifyChecksum(file.toString(), hash));
        // Rewriting the file changes its digest, so the same expected hash must now fail. A
        // missing file or a null path also fails.
        Files.writeString(file, "patched bytes");
        assertFalse(v.verifyChecksum(file.toString(), hash));
        assertFalse(v.verifyChecksum(dir.resolve("missing.apk").toString(), hash));
        assertFalse(v.verifyChecksum(null, hash));
        // A signature matches when it equals the hex form of the input string's hashCode, while a
        // different value such as "00" fails.
        assertTrue(v.verifySignature("al-sig", Integer.toHexString("al-sig".hashCode())));
        assertFalse(v.verifySignature("al-sig", "00"));
        // The two manifest names differ only in extension. The .yaml one is rejected with a single
        // reason and the .json one is valid.
        assertEquals(new ManifestValidation(false, List.of("Unsupported manifest format")), v.validateManifest("pkg.yaml"));
        assertTrue(v.validateManifest("pkg.json").valid());
        // A second quarantine of the same id reports false because the package is already held.
        assertTrue(v.quarantinePackage("al-q"));
        assertFalse(v.quarantinePackage("al-q"));
        v.releaseQuarantine("al-q");
        assertFalse(v.getQuarantinedPackages().contains("al-q"));
    }

    @Test
    void storageAllocationAndReleaseNeverGoBelowZero() {
        StorageManager s = launcher().storageManager();
        long used = s.getUsedSpace();
        assertTrue(s.allocateSpace("al-a", 100));
        assertTrue(s.allocateSpace("al-b", 50));
        assertEquals(used + 150, s.getUsedSpace());
        // Zero-size and null-id requests fail, and so does a request one byte larger than the
        // remaining free space.
        assertFalse(s.allocateSpace("al-c", 0));
        assertFalse(s.allocateSpace(null, 10));
        assertFalse(s.allocateSpace("al-c", s.getFreeSpace() + 1));
        s.releaseSpace("al-b");
        assertEquals(used + 100, s.getUsedSpace());
        // cleanupCache runs between the releases. After it, the test requires only that used space
        // stays non-negative, not any particular value.
        s.cleanupCache();
        s.releaseSpace("al-a");
        assertTrue(s.getUsedSpace() >= 0);
        StorageInfo info = s.getStorageInfo();
        assertTrue(info.freeBytes() <= info.totalBytes());
        // Total bytes must equal free plus used.
        assertEquals(info.totalBytes(), info.freeBytes() + info.usedBytes());
    }

    @Test
    void notificationsKeepTheirPlaceWhenRead() {
        NotificationBridge n = launcher().notificationBridge();
        // Cleared first so the list holds only this test's notifications.
        n.clearAll();
        // A null type is accepted, but a null title drops the notification, which leaves two.
        n.sendNotification("al-1", "m", null);
        n.sendNotification("al-2", "m", "warn");
        n.sendNotification(null, "m", "info");
        List<AppNotification> list = n.getNotifications();
        // Notifications come back newest first.
        assertEquals(List.of("al-2", "al-1"), list.stream().map(AppNotification::title).toList());
        // Index 1 is the older al-1 entry. Marking it read must not change the order and leaves
        // one unread.
        n.markRead(list.get(1).id());
        List<AppNotification> after = n.getNotifications();
        assertEquals(List.of("al-2", "al-1"), after.stream().map(AppNotification::title).toList());
        assertTrue(after.get(1).read());
        assertEquals(1, n.unreadCount());
        n.clearAll();
        assertEquals(0, n.unreadCount());
    }

    @Test
    void updatesSessionsAndTelemetry() {
        LauncherController l = launcher();
        UpdateManager u = l.updateManager();
        assertEquals(new UpdateInfo(false, "1.0.0", "https://updates.example/download", 0), u.checkForUpdate());
        u.setUpdateChannel("beta");
        assertEquals("beta", u.getUpdateChannel());
        // Sets the channel back to stable after the beta round trip.
        u.setUpdateChannel("stable");

        SessionManager sm = l.sessionManager();
        GameSession g = sm.startSession("al-prof");
        assertNotNull(g);
        assertTrue(sm.getSessionDuration(g.id()) >= 0);
        sm.endSession(g.id());
        assertNull(sm.getActiveSession());
        // Ended sessions stay in history with an end time set.
        assertTrue(sm.getSessionHistory().stream().anyMatch(x -> x.id().equals(g.id()) && x.endTime() != null));
        assertNull(sm.startSession(null));
        // An unknown session id gives a duration of -1.
        assertEquals(-1, sm.getSessionDuration("al-none"));

        TelemetryBridge t = l.telemetryBridge();
        // Flushed first so the pending queue holds only this test's events.
        t.flush();
        t.sendEvent("al-evt", Map.of("k", "v"));
        // Crash reports are queued under the event type crash, after the plain event.
        t.sendCrashReport("al-crash");
        assertEquals(List.of("al-evt", "crash"), t.getPendingEvents().stream().map(TelemetryEvent::eventType).toList());
        t.setOptIn(false);
        // While opted out, events are dropped and the count stays at 2. Opting back in and
        // flushing empties the queue.
        t.sendEvent("al-dropped", null);
        assertEquals(2, t.getPendingEvents().size());
        t.setOptIn(true);
        t.flush();
        assertEquals(0, t.getPendingEvents().size());
    }
}
