/*
 * Tests the web dashboard facade, whose accessors hand out sub-managers for devices,
 * notifications, accounts, sync, projects, the asset library, security and diagnostics. The
 * overview test writes through two of those sub-managers and reads the result back through
 * getDashboardData, so the facade gathers per-user data from the same instances it exposes.
 * Devices are matched to users through their ids, and a user whose id is a prefix of another's, as
 * with wd-u1 and wd-u12, must see only their own device. Ids use a "wd-" prefix, and count checks
 * are made relative to a value read first, because the services persist between tests.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DashboardManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static DashboardManager dashboard() {
        return Hero.services().resolve(DashboardManager.class);
    }

    /**
     * Maps notifications to their titles so that order checks compare plain strings.
     */
    private static List<String> titles(List<WebNotification> notifications) {
        return notifications.stream().map(WebNotification::title).toList();
    }

    @Test
    void overviewGathersTheUsersParts() {
        DashboardManager m = dashboard();
        m.deviceManager().addDevice(new DeviceInfo("wd-ov_pc", "PC", "windows", false, 1L));
        // A null notification type is accepted, and the notification still counts as unread below.
        m.notificationCenter().sendNotification("wd-ov", "Hi", "there", null);
        WebDashboardData d = m.getDashboardData("wd-ov");
        assertEquals("wd-ov", d.userId());
        assertEquals(List.of("wd-ov_pc"), d.devices().stream().map(DeviceInfo::deviceId).toList());
        // The two projects and the free, active subscription come from data the dashboard already
        // holds, since this test adds neither; the single sent notification gives one unread.
        assertEquals(2, d.projects().size());
        assertEquals(1, d.unreadNotifications());
        assertEquals("free", d.subscription().plan());
        assertEquals("active", d.subscription().status());
    }

    @Test
    void actionsAreCountedAndNullTypeRefused() {
        DashboardManager m = dashboard();
        long actions = m.webDiagnostics().totalActions();
        // ActionResult is compared by value, so the exact message text and the empty result map
        // are part of what callers get.
        assertEquals(new ActionResult(true, "Action executed: refresh", Map.of()), m.executeAction("refresh", Map.of()));
        // A null action type is refused with an empty result map even though parameters were
        // passed.
        assertEquals(new ActionResult(false, "Invalid action type", Map.of()), m.executeAction(null, Map.of("a", "b")));
        // Only the refresh call adds to totalActions; the refused call does not.
        assertEquals(actions + 1, m.webDiagnostics().totalActions());
    }

    @Test
    void accountProfileAndPasswordRules() {
        AccountManager a = dashboard().accountManager();
        WebProfile p = new WebProfile("wd-acc", "ann", "ann@x.y", null, false);
        a.updateProfile("wd-acc", p);
        // The stored profile comes back as the same instance, not a copy.
        assertSame(p, a.getProfile("wd-acc"));
        assertTrue(a.changePassword("wd-acc", "abc", "xyz"));
        // A three-character new password is accepted while a two-character one is refused, and a
        // null old password is refused too.
        assertFalse(a.changePassword("wd-acc", "abc", "xy"));
        assertFalse(a.changePassword("wd-acc", null, "xyz"));
        // A user with no purchases gets an empty list rather than null.
        assertEquals(List.of(), a.getPurchaseHistory("wd-acc"));
    }

    @Test
    void devicesBelongOnlyToTheirOwnerAndCanBeTrusted() {
        DeviceManager dm = dashboard().deviceManager();
        dm.addDevice(new DeviceInfo("wd-u1_pc", "PC", "windows", false, 1L));
        // "wd-u12_pc" also starts with "wd-u1", so the owner lookup must not match on that text
        // alone; only "wd-u1_pc" is returned for "wd-u1".
        dm.addDevice(new DeviceInfo("wd-u12_pc", "PC", "windows", false, 1L));
        dm.trustDevice("wd-u1_pc");
        // trustDevice with null must be ignored without throwing.
        dm.trustDevice(null);
        assertTrue(dm.getDevice("wd-u1_pc").trusted());
        assertEquals(List.of("wd-u1_pc"), dm.getDevices("wd-u1").stream().map(DeviceInfo::deviceId).toList());
        dm.untrustDevice("wd-u1_pc");
        assertFalse(dm.getDevice("wd-u1_pc").trusted());
        // Signing out leaves the device registered, which is why the removal after it still
        // returns true; a second removal returns false.
        assertTrue(dm.signOutDevice("wd-u1_pc"));
        assertTrue(dm.removeDevice("wd-u1_pc"));
        assertFalse(dm.removeDevice("wd-u1_pc"));
        assertFalse(dm.signOutDevice(null));
        // With its one device removed, the count for "wd-u1" is back to zero.
        assertEquals(0, dm.deviceCount("wd-u1"));
    }

    @Test
    void syncIsLoggedAndOnlyTheSyncingUserGetsItsTime() {
        SyncManager s = dashboard().syncManager();
        // A sync request writes one history entry of type "full" with status "success", and that
        // entry's timestamp is the value reported as lastSync.
        assertTrue(s.requestSync("wd-alice"));
        List<SyncLog> history = s.getSyncHistory("wd-alice");
        assertEquals(1, history.size());
        assertEquals("full", history.get(0).dataType());
        assertEquals("success", history.get(0).status());
        assertEquals(history.get(0).timestamp(), s.getSyncStatus("wd-alice").lastSync());
        assertTrue(s.getSyncStatus("wd-alice").lastSync() > 0);
        // A user who never synced reports a lastSync of 0, so sync times are kept per user.
        assertEquals(0, s.getSyncStatus("wd-bob").lastSync());
        assertFalse(s.requestSync(null));
        assertFalse(s.resolveConflict(null, "keep"));
    }

    @Test
    void projectsAndLibrary() {
        DashboardManager m = dashboard();
        // Asset search ignores case: "SWORD" finds "Epic Sword".
        assertEquals(List.of("Epic Sword"), m.marketplaceLibrary().searchAssets("SWORD").stream().map(AssetEntry::name).toList());
        // asset_1 and proj_1 already exist without this test adding them; a download of an unknown
        // asset id returns false.
        assertTrue(m.marketplaceLibrary().requestDownload("asset_1", "wd-dev"));
        assertFalse(m.marketplaceLibrary().requestDownload("wd-no-asset", "wd-dev"));
        m.projectHub().renameProject("proj_1", "Keep");
        assertEquals("Keep", m.projectHub().getProject("proj_1").name());
        // Project search also ignores case and sees the new name, so "kee" finds the renamed
        // project.
        assertEquals(List.of("proj_1"), m.projectHub().searchProjects("kee").stream().map(ProjectSummary::id).toList());
        assertFalse(m.projectHub().deleteProject("wd-no-proj"));
    }

    @Test
    void markReadKeepsTheNewestFirstOrder() {
        NotificationCenter n = dashboard().notificationCenter();
        n.sendNotification("wd-n", "A", "m", "info");
        n.sendNotification("wd-n", "B", "m", "info");
        // The notification with a null title shows up neither in the list nor in the unread count.
        n.sendNotification("wd-n", null, "m", "info");
        // Newest first: B was sent after A, so B comes first.
        assertEquals(List.of("B", "A"), titles(n.getNotifications("wd-n")));
        assertEquals(2, n.unreadCount("wd-n"));
        WebNotification a = n.getNotifications("wd-n").get(1);
        // Marking read keeps the entry in its place: the order stays B, A and the second entry now
        // reads as read.
        n.markRead(a.id());
        assertEquals(List.of("B", "A"), titles(n.getNotifications("wd-n")));
        assertTrue(n.getNotifications("wd-n").get(1).read());
        assertEquals(1, n.unreadCount("wd-n"));
        // Deleting by id removes the entry from the list; markAllRead then clears the remaining
        // unread count.
        n.deleteNotification(a.id());
        assertEquals(List.of("B"), titles(n.getNotifications("wd-n")));
        n.markAllRead("wd-n");
        assertEquals(0, n.unreadCount("wd-n"));
    }

    @Test
    void securityMfaAndSessions() {
        SecurityManager s = dashboard().securityManager();
        assertTrue(s.enableMfa("wd-sec"));
        // Enabling MFA for a null user returns false.
        assertFalse(s.enableMfa(null));
        // Two sessions added for the user give activeSessions 2; revoking one by id succeeds once,
        // and a second revoke of the same id returns false.
        s.addSession("wd-sec", new SessionInfo("wd-s1", "PC", "localhost", 1L, true));
        s.addSession("wd-sec", new SessionInfo("wd-s2", "Phone", "localhost", 1L, true));
        SecurityStatus status = s.getSecurityStatus("wd-sec");
        assertTrue(status.mfaEnabled());
        assertEquals(2, status.activeSessions());
        assertTrue(s.revokeSession("wd-s1"));
        assertFalse(s.revokeSession("wd-s1"));
        assertEquals(1, s.getSecurityStatus("wd-sec").activeSessions());
        s.addAuditEntry("wd-sec", new AuditEntry("wd-a1", "login", "ok", 1L));
        assertEquals(1, s.getAuditLog("wd-sec").size());
    }

    @Test
    void diagnosticsViews() {
        DiagnosticsViewer v = dashboard().diagnosticsViewer();
        // The overview is a fixed set of figures compared by record equality.
        assertEquals(new DiagnosticsOverview(100, 250, 5000, 45, 12), v.getOverview());
        v.addCrashReport(new CrashReportEntry("wd-c1", "wd-diag", "1.0", "boom", 1L));
        v.addCrashReport(new CrashReportEntry("wd-c2", "wd-other", "1.0", "boom", 1L));
        // Crash reports are filtered on the value given as the second constructor argument, so
        // only "wd-c1" comes back for "wd-diag".
        assertEquals(List.of("wd-c1"), v.getCrashReports("wd-diag").stream().map(CrashReportEntry::id).toList());
        v.addError(new ErrorEntry("wd-src", "e1", 1L, "error"));
        // getRecentErrors caps the list at the count it is given, here one entry.
        assertTrue(v.getRecentErrors(1).size() <= 1);
        // A null user id gives a null subscription.
        assertNull(dashboard().accountManager().getSubscription(null));
    }
}
