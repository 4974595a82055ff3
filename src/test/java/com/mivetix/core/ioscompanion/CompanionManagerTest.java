/*
 * Covers the companion manager, a facade over project sync, remote actions, account,
 * notifications, marketplace, offline cache and analytics. It also keeps diagnostics counters for
 * them. The dashboard gathers the last sync summary, the projects, the logged-in profile and the
 * unread count from these parts. The tests therefore check that changes made through a subsystem
 * show through the facade. One manager is shared by the class, so counters are compared as deltas
 * and the notification list is cleared before its order is checked.
 */
package com.mivetix.core.ioscompanion;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CompanionManagerTest {

    private static CompanionManager companion;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        companion = Hero.services().resolve(CompanionManager.class);
    }

    @Test
    void initializeAndShutdown() {
        assertTrue(companion.initialize());
        companion.shutdown();
        // initialize succeeds again after shutdown.
        assertTrue(companion.initialize());
    }

    @Test
    void syncIsRecordedAndShownOnTheDashboard() {
        ProjectSyncManager sync = companion.projectSyncManager();
        sync.updateProject("ioc-p1", new CloudProject("ioc-p1", "Castle", "world", 1L, "c.png"));
        sync.updateProject("ioc-p2", new CloudProject("ioc-p2", "Farm", "world", 2L, "f.png"));
        // A null project id is ignored, so it is not counted among the synced projects.
        sync.updateProject(null, new CloudProject("x", "x", "x", 0L, ""));
        long ok = companion.diagnostics().successfulSyncs();
        SyncSummary summary = companion.syncAll();
        // The summary counts every stored project, including any left by other tests. That is why
        // it is compared with getProjects() rather than with a fixed number.
        assertEquals(sync.getProjects().size(), summary.syncedProjects());
        assertTrue(summary.syncedProjects() >= 2);
        assertEquals(ok + 1, companion.diagnostics().successfulSyncs());
        DashboardData dash = companion.getDashboard();
        // The dashboard shows the summary of the latest syncAll.
        assertEquals(summary, dash.lastSync());
        assertTrue(dash.projects().stream().anyMatch(p -> p.id().equals("ioc-p2")));
        sync.deleteProject("ioc-p2");
        assertNull(sync.getProject("ioc-p2"));
    }

    @Test
    void remoteActionsQueueExecuteAndSign() {
        RemoteActionManager actions = companion.remoteActionManager();
        RemoteAction launch = actions.queueAction("ioc-launch", Map.of());
        // A null parameter map is accepted when queuing.
        RemoteAction stop = actions.queueAction("ioc-stop", null);
        assertEquals("queued", launch.status());
        long before = companion.diagnostics().totalRemoteActions();
        assertTrue(companion.executeRemoteAction(launch.id()));
        // Executing a null id fails and is not counted in totalRemoteActions, so the count rises
        // by exactly one.
        assertFalse(companion.executeRemoteAction(null));
        assertEquals(before + 1, companion.diagnostics().totalRemoteActions());
        // The executed action appears in history with status "executed". The other action stays
        // pending until cancelled.
        assertTrue(actions.getActionHistory().stream().anyMatch(a -> a.id().equals(launch.id()) && a.status().equals("executed")));
        assertTrue(actions.getPendingActions().stream().anyMatch(a -> a.id().equals(stop.id())));
        actions.cancelAction(stop.id());
        assertFalse(actions.getPendingActions().stream().anyMatch(a -> a.id().equals(stop.id())));
        actions.signAction(launch.id(), "sig");
        assertTrue(actions.verifySignature(launch.id()));
        // Only the signed action verifies. The stop action was cancelled and never signed.
        assertFalse(actions.verifySignature(stop.id()));
    }

    @Test
    void accountLoginBiometricsAndLogout() {
        AccountController account = companion.accountController();
        // A blank token is rejected.
        assertFalse(account.login("  "));
        assertTrue(account.login("tok123"));
        // The user id is derived from the token: "user_" followed by the token string's hashCode.
        assertEquals("user_" + "tok123".hashCode(), account.getProfile().userId());
        account.enableBiometrics(true);
        assertTrue(account.getProfile().biometricsEnabled());
        assertEquals(account.getProfile(), companion.getDashboard().profile());
        account.enableBiometrics(false);
        assertFalse(account.getProfile().biometricsEnabled());
        account.logout();
        assertNull(account.getProfile());
        assertFalse(account.isAuthenticated());
    }

    @Test
    void markingReadKeepsNewestFirstOrder() {
        NotificationManager notes = companion.notificationManager();
        // Cleared first because other tests sharing this manager may have added notifications.
        notes.clearAll();
        notes.handleNotification("ioc-a");
        notes.handleNotification("ioc-b");
        notes.handleNotification("ioc-c");
        // A null body is ignored, leaving three unread notifications.
        notes.handleNotification(null);
        assertEquals(3, notes.unreadCount());
        // The list is newest first, so index 2 holds the oldest entry, "ioc-a".
        String idA = notes.getNotifications().get(2).id();
        notes.markRead(idA);
        List<IOSNotification> list = notes.getNotifications();
        // Marking an entry read changes its flag in place without moving it. The order stays
        // newest first, and only the last entry is read.
        assertEquals(List.of("ioc-c", "ioc-b", "ioc-a"), list.stream().map(IOSNotification::body).toList());
        assertEquals(List.of(false, false, true), list.stream().map(IOSNotification::read).toList());
        assertEquals(2, notes.unreadCount());
        assertEquals(2, companion.getDashboard().unreadNotifications());
    }

    @Test
    void handledNotificationsAreCounted() {
        // The report is read first since other tests also handle notifications.
        long before = companion.diagnostics().generateReport().totalNotifications();
        companion.notificationManager().handleNotification("ioc-count-a");
        companion.notificationManager().handleNotification("ioc-count-b");
        assertEquals(before + 2, companion.diagnostics().generateReport().totalNotifications());
    }

    @Test
    void storeBrowseSearchAndPurchase() {
        MarketplaceClient store = companion.marketplaceClient();
        assertEquals(3, store.browse().size());
        // Search ignores case.
        assertEquals(List.of("Hero Cape"), store.search("CAPE").stream().map(StoreItem::name).toList());
        PurchaseReceipt receipt = store.purchase("item_1");
        assertTrue(receipt.success());
        assertNotNull(receipt.transactionId());
        // A failed purchase carries the requested item id in its third field.
        assertEquals(new PurchaseReceipt(false, null, "ioc-none"), store.purchase("ioc-none"));
    }

    @Test
    void offlineCacheAndAnalytics() {
        OfflineCache cache = companion.offlineCache();
        cache.cacheData("ioc-k", "v");
        assertEquals("v", cache.getCachedData("ioc-k"));
        assertFalse(cache.isStale("ioc-k", 60000));
        // A key that was never cached counts as stale.
        assertTrue(cache.isStale("ioc-missing", 60000));

        AnalyticsBridge analytics = companion.analyticsBridge();
        // Flushing first drops any queued events, so exactly the two tracked below are pending; a
        // screen view counts as one event.
        analytics.flush();
        analytics.trackEvent("ioc-open", Map.of());
        analytics.trackScreen("ioc-home");
        assertEquals(2, analytics.getPendingEventCount());
        analytics.flush();
        assertEquals(0, analytics.getPendingEventCount());
    }
}
