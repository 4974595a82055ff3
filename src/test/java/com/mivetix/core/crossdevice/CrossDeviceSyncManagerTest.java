/*
 * Drives CrossDeviceSyncManager and the helpers it exposes through the instance in the service
 * registry. Each test uses its own user and device ids, so state left by earlier tests does not
 * change the outcome. The report test compares counters before and after its actions instead of
 * reading absolute values. Together the tests fix the visible contract: device status strings, the
 * exact SyncResult for each path, how paused or device-less syncs are queued and replayed, and how
 * conflicts, profiles, sessions and platform paths behave.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class CrossDeviceSyncManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CrossDeviceSyncManager sync() { return Hero.services().resolve(CrossDeviceSyncManager.class); }

    @Test
    void deviceStatusFollowsItsSession() {
        CrossDeviceSyncManager sync = sync();
        assertTrue(sync.registerDevice("cds-u1", "cds-d1", "windows"));
        assertTrue(sync.registerDevice("cds-u1", "cds-d2", "android"));
        // A null user id is rejected and nothing is registered, so only two devices count.
        assertFalse(sync.registerDevice(null, "cds-d3", "linux"));
        assertEquals(2, sync.deviceRegistry().getUserDevices("cds-u1").size());
        // The status follows the device's own session: "offline" with no session, "online" while a
        // session is active, and "offline" again after endSession. An unknown id gives
        // "unregistered" and null gives "unknown".
        assertEquals("offline", sync.getDeviceStatus("cds-d1"));
        DeviceSession session = sync.sessionManager().startSession("cds-u1", "cds-d1");
        assertEquals("online", sync.getDeviceStatus("cds-d1"));
        assertEquals("offline", sync.getDeviceStatus("cds-d2"));
        sync.sessionManager().endSession(session.id());
        assertEquals("offline", sync.getDeviceStatus("cds-d1"));
        assertEquals("unregistered", sync.getDeviceStatus("cds-zz"));
        assertEquals("unknown", sync.getDeviceStatus(null));
    }

    @Test
    void syncReachesEveryDeviceAndNotifiesEachOne() {
        CrossDeviceSyncManager sync = sync();
        sync.registerDevice("cds-u2", "cds-n1", "windows");
        sync.registerDevice("cds-u2", "cds-n2", "macos");
        // With two devices, the sync succeeds with count 2. The stored version for this user and
        // data type goes from 0 to 1. A device that never synced still reports that a sync is
        // required.
        assertEquals(new SyncResult(true, 2, "Synced to 2 devices"), sync.syncToAllDevices("cds-u2", "settings", Map.of("path", "a/b")));
        assertEquals(1, sync.versionManager().getVersion("cds-u2", "settings"));
        assertTrue(sync.versionManager().syncRequired("cds-u2", "cds-nobody", "settings"));
        NotificationBridge bridge = sync.notificationBridge();
        // Each device gets exactly one notification. Notifications are keyed by device id, so the
        // user id itself has none.
        for (String device : List.of("cds-n1", "cds-n2")) {
            assertEquals(1, bridge.getNotifications(device).size());
            assertEquals(1, bridge.unreadCount(device));
        }
        assertEquals(List.of(), bridge.getNotifications("cds-u2"));
        // markRead changes only the device that owns the notification, and clearAll empties just
        // one device's list.
        bridge.markRead(bridge.getNotifications("cds-n1").get(0).id());
        assertEquals(0, bridge.unreadCount("cds-n1"));
        assertEquals(1, bridge.unreadCount("cds-n2"));
        bridge.clearAll("cds-n2");
        assertEquals(List.of(), bridge.getNotifications("cds-n2"));
        // A null data type fails at once with "Invalid parameters" and a count of 0.
        assertEquals(new SyncResult(false, 0, "Invalid parameters"), sync.syncToAllDevices("cds-u2", null, Map.of()));
    }

    @Test
    void pausedSyncsReplayOnceOnResume() {
        CrossDeviceSyncManager sync = sync();
        sync.registerDevice("cds-u3", "cds-p1", "linux");
        sync.pauseSync("cds-u3");
        // While paused, the request is queued and the version stays at 0. Resume replays it once,
        // which gives version 1 and an empty queue. A second pause and resume with nothing queued
        // leaves the version at 1.
        assertEquals(new SyncResult(false, 0, "Sync paused, queued"), sync.syncToAllDevices("cds-u3", "saves", Map.of("k", "v")));
        assertEquals(0, sync.versionManager().getVersion("cds-u3", "saves"));
        sync.resumeSync("cds-u3");
        assertEquals(1, sync.versionManager().getVersion("cds-u3", "saves"));
        assertEquals(List.of(), sync.syncQueue().getUserQueue("cds-u3"));
        sync.pauseSync("cds-u3");
        sync.resumeSync("cds-u3");
        assertEquals(1, sync.versionManager().getVersion("cds-u3", "saves"));
    }

    @Test
    void syncWithoutDevicesQueuesOneCopyPerRequest() {
        CrossDeviceSyncManager sync = sync();
        // With no registered devices the request is queued. Two pause and resume cycles still
        // leave exactly one queued copy, and drainUserQueue returns it and empties the queue.
        assertEquals(new SyncResult(false, 0, "No devices, queued"), sync.syncToAllDevices("cds-u4", "saves", Map.of()));
        sync.pauseSync("cds-u4");
        sync.resumeSync("cds-u4");
        sync.pauseSync("cds-u4");
        sync.resumeSync("cds-u4");
        assertEquals(1, sync.syncQueue().getUserQueue("cds-u4").size());
        List<SyncQueueItem> drained = sync.syncQueue().drainUserQueue("cds-u4");
        assertEquals(1, drained.size());
        assertEquals(List.of(), sync.syncQueue().getUserQueue("cds-u4"));
    }

    @Test
    void conflictsAreResolvedAndKeptAsResolved() {
        CrossDeviceSyncManager sync = sync();
        // resolveConflicts returns how many it resolved: 1 here, and 0 for a null user. A conflict
        // that is already resolved, or a null id, makes resolve return false.
        assertEquals(1, sync.resolveConflicts("cds-u5", "latest"));
        List<CrossDeviceConflict> resolved = sync.conflictResolver().getResolvedConflicts("cds-u5");
        assertEquals(1, resolved.size());
        assertEquals("cds-u5", resolved.get(0).userId());
        assertFalse(sync.conflictResolver().resolve(resolved.get(0).id(), "latest"));
        assertFalse(sync.conflictResolver().resolve(null, "latest"));
        assertEquals(0, sync.resolveConflicts(null, "latest"));
        // A detected conflict is not listed as resolved until resolve succeeds. After that the
        // listed entry equals the detected record.
        CrossDeviceConflict open = sync.conflictResolver().detectConflicts("cds-u6", "saves").get(0);
        assertEquals(List.of(), sync.conflictResolver().getResolvedConflicts("cds-u6"));
        assertTrue(sync.conflictResolver().resolve(open.id(), "merge"));
        assertEquals(List.of(open), sync.conflictResolver().getResolvedConflicts("cds-u6"));
    }

    @Test
    void profilesResolvePerPlatformIgnoringCase() {
        ProfileResolver profiles = sync().profileResolver();
        // Profiles are keyed by user and platform, and the platform is matched ignoring case. A
        // profile created as "Android" resolves for "android" and "ANDROID". A null platform is
        // rejected and a null user resolves to null.
        assertTrue(profiles.createProfile("cds-u7", "Android", Map.of("fov", "90")));
        assertTrue(profiles.createProfile("cds-u7", "ios", Map.of("fov", "70")));
        assertFalse(profiles.createProfile("cds-u7", null, Map.of()));
        DeviceProfile android = profiles.resolveProfile("cds-u7", "android");
        assertEquals(Map.of("fov", "90"), android.settings());
        // updateProfile replaces the settings map. deleteProfile removes only that profile, so the
        // ios profile remains.
        profiles.updateProfile(android.id(), Map.of("fov", "100"));
        assertEquals(Map.of("fov", "100"), profiles.resolveProfile("cds-u7", "ANDROID").settings());
        profiles.deleteProfile(android.id());
        assertNull(profiles.resolveProfile("cds-u7", "android"));
        assertEquals(1, profiles.getProfiles("cds-u7").size());
        assertNull(profiles.resolveProfile(null, "ios"));
    }

    @Test
    void sessionsTrackOnlineDevices() {
        SessionManager sessions = sync().sessionManager();
        DeviceSession a = sessions.startSession("cds-u8", "cds-s1");
        sessions.startSession("cds-u8", "cds-s2");
        assertTrue(sessions.isOnline("cds-s1"));
        assertEquals(a, sessions.getActiveSession("cds-s1"));
        sessions.endSession(a.id());
        assertFalse(sessions.isOnline("cds-s1"));
        assertNull(sessions.getActiveSession("cds-s1"));
        // The ended session still counts here, so getUserSessions includes sessions that are no
        // longer active.
        assertEquals(2, sessions.getUserSessions("cds-u8").size());
        assertNull(sessions.startSession(null, "cds-s3"));
        assertFalse(sessions.isOnline(null));
    }

    @Test
    void platformAdapterRewritesOnlyExistingPaths() {
        PlatformAdapter adapter = sync().platformAdapter();
        // Only a "path" entry is rewritten. macos turns backslashes into slashes, Windows (any
        // case) turns slashes into backslashes, and android keeps the value unchanged. A null
        // platform yields an empty map.
        assertEquals(Map.of("path", "C:/mc/saves"), adapter.adapt("macos", Map.of("path", "C:\\mc\\saves")));
        assertEquals(Map.of("path", "a\\b"), adapter.adapt("Windows", Map.of("path", "a/b")));
        assertEquals(Map.of("theme", "dark"), adapter.adapt("windows", Map.of("theme", "dark")));
        assertEquals(Map.of("path", "a/b"), adapter.adapt("android", Map.of("path", "a/b")));
        assertEquals(Map.of(), adapter.adapt(null, Map.of("path", "x")));
        // supports is false until registerPlatform adds the name, and the built-in "linux" stays
        // in the list.
        assertFalse(adapter.supports("PS5"));
        adapter.registerPlatform("cds-console", "x.Adapter");
        assertTrue(adapter.supports("cds-console"));
        assertTrue(adapter.supportedPlatforms().containsAll(Set.of("linux", "cds-console")));
    }

    @Test
    void reportCountsConflictsAndNotifications() {
        CrossDeviceSyncManager sync = sync();
        CrossDeviceReport before = sync.diagnostics().generateReport();
        sync.registerDevice("cds-u9", "cds-r1", "linux");
        sync.registerDevice("cds-u9", "cds-r2", "ios");
        sync.syncToAllDevices("cds-u9", "settings", Map.of());
        sync.resolveConflicts("cds-u9", "latest");
        CrossDeviceReport after = sync.diagnostics().generateReport();
        // For this sequence the counters rise by 2 notifications (one per device), 1 conflict, 1
        // resolution and 3 syncs.
        assertEquals(before.notificationsSent() + 2, after.notificationsSent());
        assertEquals(before.totalConflicts() + 1, after.totalConflicts());
        assertEquals(before.conflictsResolved() + 1, after.conflictsResolved());
        assertEquals(before.totalSyncs() + 3, after.totalSyncs());
    }
}
