/*
 * Tests the mobile companion features of the bootstrapped `CompanionAppManager`: device
 * registration, sync, push notifications, linking codes and the per-user dashboard. Each user's
 * dashboard brings together the devices, last sync time and notifications recorded by these calls.
 * Diagnostics count the same events across all users, so that check compares against a report
 * taken before acting. Every user id starts with "comp-test-" and is unique to its test.
 */
package com.mivetix.core.companion;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CompanionAppManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CompanionAppManager app() { return Hero.services().resolve(CompanionAppManager.class); }

    @Test
    void dashboardShowsTheUsersDevicesSyncAndUnreadNotifications() {
        assertTrue(app().registerDevice("comp-test-u1", "comp-test-tok1", "ios"));
        assertTrue(app().registerDevice("comp-test-u2", "comp-test-tok2", "android"));
        SyncResult sync = app().syncUserData("comp-test-u1");
        assertTrue(sync.success());
        // The sync result's timestamp is the same value the sync service stores as the user's last
        // sync.
        assertEquals(sync.timestamp(), Hero.services().resolve(SyncService.class).getLastSync("comp-test-u1"));
        app().sendPushNotification("comp-test-u1", "Hi", "Welcome");
        // The dashboard matches a record built from the one device, the one unread push and the
        // sync timestamp above.
        assertEquals(new CompanionDashboard("comp-test-u1", 1, 0, 1, 1, sync.timestamp(), List.of()), app().getDashboard("comp-test-u1"));
        String code = app().generateLinkingCode("comp-test-u1");
        assertTrue(app().linkDevice("comp-test-u1", code));
        // Linking with the user's own fresh code brings the active device count to 1.
        assertEquals(1, app().getDashboard("comp-test-u1").activeDevices());
        // An unknown user gets an empty dashboard, not an error.
        assertEquals(0, app().getDashboard("comp-test-u3").totalDevices());
    }

    @Test
    void pushNotificationsAreKeptPerUser() {
        app().sendPushNotification("comp-test-p1", "T", "B");
        List<CompanionNotification> n = app().getNotifications("comp-test-p1");
        assertEquals(1, n.size());
        // A direct push is stored with type "push" and starts out unread.
        assertEquals("push", n.get(0).type());
        assertFalse(n.get(0).read());
        MobileNotificationService push = Hero.services().resolve(MobileNotificationService.class);
        // A bulk push returns how many users it reached and adds one notification for each of
        // them.
        assertEquals(2, push.sendBulkPush(List.of("comp-test-p1", "comp-test-p2"), "All", "Hello"));
        assertEquals(2, app().getNotifications("comp-test-p1").size());
        assertEquals(1, app().getNotifications("comp-test-p2").size());
    }

    @Test
    void linkingNeedsTheUsersOwnFreshCode() {
        String code = app().generateLinkingCode("comp-test-l1");
        String other = app().generateLinkingCode("comp-test-l2");
        assertFalse(app().linkDevice("comp-test-l1", "WRONG"));
        // A valid code that belongs to another user is rejected.
        assertFalse(app().linkDevice("comp-test-l1", other));
        assertTrue(app().linkDevice("comp-test-l1", code));
        // A code can be used only once; the second try fails.
        assertFalse(app().linkDevice("comp-test-l1", code));
    }

    @Test
    void reportCountsRegistrationsSyncsAndPushes() {
        CompanionReport before = Hero.services().resolve(CompanionDiagnostics.class).generateReport();
        app().registerDevice("comp-test-r1", "comp-test-rtok", "ios");
        app().syncUserData("comp-test-r1");
        app().sendPushNotification("comp-test-r1", "T", "B");
        CompanionReport r = Hero.services().resolve(CompanionDiagnostics.class).generateReport();
        // Counters are global, so each is compared with the earlier report plus this test's single
        // action.
        assertEquals(before.totalDevices() + 1, r.totalDevices());
        assertEquals(before.successfulSyncs() + 1, r.successfulSyncs());
        assertEquals(before.totalNotifications() + 1, r.totalNotifications());
        // The success rate is 1.0, which requires that every sync recorded so far succeeded.
        assertEquals(1.0, r.syncSuccessRate());
    }
}
