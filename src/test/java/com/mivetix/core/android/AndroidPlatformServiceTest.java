/*
 * Exercises the Android platform service taken from the shared service registry, plus one instance
 * built by hand around a lifecycle that fails. HeroBootstrap.start() runs once per class, and most
 * tests then reuse the same shared objects. For that reason counters are read before each action
 * and checked as deltas rather than as absolute values. The tests cover lifecycle states,
 * connectivity monitoring, diagnostics counts, storage paths, keystore copying, permission
 * counting and the notification rules.
 */
package com.mivetix.core.android;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AndroidPlatformServiceTest {

    /**
     * Boots the shared services once for the class; service() resolves from that registry, so it
     * needs this to have run first.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Resolves on every call, so state left by one test can be seen by the next.
     */
    private static AndroidPlatformService service() { return Hero.services().resolve(AndroidPlatformService.class); }

    @Test
    void initializeResumesAndStartsMonitoringShutdownDestroys() {
        AndroidPlatformService s = service();
        // The startup count is captured first because the shared diagnostics may already hold
        // startups recorded by other tests.
        long startups = s.getAndroidDiagnostics().totalStartups();
        assertTrue(s.initialize());
        assertEquals("RESUMED", s.getLifecycleCoordinator().getState());
        assertTrue(s.getConnectivityMonitor().isMonitoring());
        assertEquals(startups + 1, s.getAndroidDiagnostics().totalStartups());
        // Shutdown must stop monitoring and move to DESTROYED. The initialize that follows shows
        // the service can start again, and it leaves the shared instance running for later tests.
        s.shutdown();
        assertEquals("DESTROYED", s.getLifecycleCoordinator().getState());
        assertFalse(s.getConnectivityMonitor().isMonitoring());
        assertTrue(s.initialize());
    }

    @Test
    void failedLifecycleStepReturnsFalseAndIsRecorded() {
        AndroidDiagnostics diagnostics = new AndroidDiagnostics();
        // An anonymous subclass makes onStart throw, so the failure path inside initialize can be
        // observed.
        LifecycleCoordinator broken = new LifecycleCoordinator() {
            @Override public void onStart() { throw new IllegalStateException("no surface"); }
        };
        // Built directly with its own diagnostics, so its counters start at zero and no other test
        // shares them.
        AndroidPlatformService s = new AndroidPlatformService(broken, new KeystoreBridge(), new PermissionManager(),
            new StorageResolver("/tmp/and"), new ConnectivityMonitor(), new NotificationBridge(), new PowerManagerBridge(), diagnostics);
        assertFalse(s.initialize());
        // A failed start is not counted as a startup. The error is recorded as the step name, a
        // colon and the exception message.
        assertEquals(0, diagnostics.totalStartups());
        assertEquals(java.util.List.of("initialize: no surface"), diagnostics.generateReport().errors());
    }

    @Test
    void capabilitiesStorageAndBattery() {
        AndroidPlatformService s = service();
        assertEquals(new DeviceCaps(true, false, true, 33, "arm64-v8a"), s.checkCapabilities());
        assertEquals(new AndroidStorage(21474836480L, 10737418240L, 524288000L), s.getStorageInfo());
        StorageResolver r = s.getStorageResolver();
        // Passing null yields the base internal directory. The next assertions join child names to
        // it with the platform separator to get the expected paths.
        String base = r.getInternalPath(null);
        assertEquals(base + File.separator + "images", r.getInternalPath("images"));
        assertEquals(base + File.separator + "and-x", r.getInternalPath("and-x"));
        assertEquals(base + File.separator + "downloads", r.getDownloadsPath());
        assertTrue(r.exists(System.getProperty("java.io.tmpdir")));
        assertFalse(r.exists(null));
        assertTrue(s.isOnline());
        assertEquals(new BatteryInfo(85, false, false), s.getBatteryStatus());
    }

    @Test
    void keystoreKeepsCopies() {
        KeystoreBridge k = service().getKeystoreBridge();
        // The store must keep its own copy. Changing key[0] after storeKey leaves the stored bytes
        // as 1, 2, 3, and each getKey returns a fresh array.
        byte[] key = {1, 2, 3};
        assertTrue(k.storeKey("and-a", key));
        key[0] = 9;
        byte[] read = k.getKey("and-a");
        assertArrayEquals(new byte[] {1, 2, 3}, read);
        assertNotSame(read, k.getKey("and-a"));
        assertTrue(k.listAliases().contains("and-a"));
        // A null alias or a null byte array is rejected instead of being stored.
        assertFalse(k.storeKey(null, key));
        assertFalse(k.storeKey("and-b", null));
        assertTrue(k.deleteKey("and-a"));
        assertFalse(k.containsAlias("and-a"));
        assertNull(k.getKey("and-a"));
    }

    @Test
    void permissionChecksAndNetworkChangesAreCounted() {
        AndroidPlatformService s = service();
        PermissionManager p = s.getPermissionManager();
        AndroidDiagnostics d = s.getAndroidDiagnostics();
        long checks = d.totalPermissionChecks(), granted = d.grantedPermissions(), denied = d.deniedPermissions();
        // The answer to requestPermission is not fixed by this test, so the expected counts below
        // branch on it.
        boolean answer = p.requestPermission("and.CAMERA");
        assertEquals(answer, p.checkPermission("and.CAMERA"));
        assertFalse(p.checkPermission("and.NONE"));
        // Three checks are counted: the request, the CAMERA check and the NONE check. If answer is
        // true, granted rises by 2 and denied by 1. If it is false, all 3 are denials.
        assertEquals(checks + 3, d.totalPermissionChecks());
        assertEquals(granted + (answer ? 2 : 0), d.grantedPermissions());
        assertEquals(denied + (answer ? 1 : 3), d.deniedPermissions());
        // Null names return false without being counted, so the total is still checks + 3.
        assertFalse(p.checkPermission(null));
        assertFalse(p.requestPermission(null));
        assertEquals(checks + 3, d.totalPermissionChecks());
        // After these two grants, hasRequiredPermissions must report true.
        p.grantPermission("android.permission.INTERNET");
        p.grantPermission("android.permission.ACCESS_NETWORK_STATE");
        assertTrue(p.hasRequiredPermissions());

        ConnectivityMonitor c = s.getConnectivityMonitor();
        // Four changes are expected, one for each setOnline or setNetworkType call. The result is
        // read back through the generated report.
        long changes = d.networkChanges();
        c.setOnline(false);
        assertFalse(s.isOnline());
        c.setNetworkType("CELLULAR");
        c.setOnline(true);
        c.setNetworkType("WIFI");
        assertEquals(changes + 4, d.generateReport().networkChanges());
    }

    @Test
    void notificationsNeedChannelAndTitle() {
        NotificationBridge n = service().getNotificationBridge();
        // Cleared first because the shared bridge may still hold notifications from earlier tests.
        n.cancelAll();
        // A channel created with a null description is still usable for sending.
        n.createChannel("and-ch", "General", null);
        n.sendNotification("and-ch", "t1", "b");
        n.sendNotification("and-ch", "t2", "b");
        // Sends with a null channel or a null title are dropped, so only t1 and t2 are counted.
        n.sendNotification(null, "t3", "b");
        n.sendNotification("and-ch", null, "b");
        assertEquals(2, n.notificationCount());
        n.cancelAll();
        assertEquals(0, n.notificationCount());
    }
}
