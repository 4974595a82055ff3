/*
 * Exercises cloud sync through the bootstrapped `CloudSyncManager` and the parts it resolves from
 * the shared registry. Those parts are the snapshot and version managers, the offline cache, the
 * conflict resolver, the device registry, encryption and the scheduler. A sync reads cached data,
 * stores a versioned snapshot and stamps the user's last sync time. Every user id starts with
 * "cs-test-" and is unique to its test; shared counters are read before acting and compared as
 * deltas.
 */
package com.mivetix.core.cloudsync;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CloudSyncManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CloudSyncManager sync() { return Hero.services().resolve(CloudSyncManager.class); }

    /**
     * Pulls a collaborator straight from the registry, so the test sees the same instance the
     * manager works with.
     */
    private static <T> T part(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void syncAllSnapshotsTheProfilePerUser() {
        long before = System.currentTimeMillis();
        // Syncing a new user succeeds with counts of 1 and 0 and saves the profile as version 1.
        assertEquals(new SyncResult(true, 1, 0, "Sync completed"), sync().syncAll("cs-test-a"));
        assertEquals(1, part(SnapshotManager.class).latestSnapshot("cs-test-a", "profile").version());
        assertEquals(1, part(VersionManager.class).getVersion("cs-test-a", "profile"));
        assertTrue(sync().lastSyncTime("cs-test-a") >= before);
        // A user that has never synced reports 0 as its last sync time.
        assertEquals(0, sync().lastSyncTime("cs-test-b"));
        // `syncAll` has finished by the time it returns, so nothing is still syncing.
        assertFalse(sync().isSyncing());
        assertEquals(new SyncResult(false, 0, 0, "Invalid userId"), sync().syncAll(null));
    }

    @Test
    void syncDataSnapshotsTheCachedType() {
        // `syncData` takes its snapshot from the offline cache, so the data has to be cached
        // first.
        part(OfflineCache.class).cache("cs-test-d", "settings", Map.of("fov", "90"));
        assertTrue(sync().syncData("cs-test-d", "settings"));
        Snapshot s = part(SnapshotManager.class).latestSnapshot("cs-test-d", "settings");
        assertEquals(Map.of("fov", "90"), s.data());
        assertEquals(1, s.version());
        assertTrue(sync().lastSyncTime("cs-test-d") > 0);
        assertFalse(sync().syncData(null, "settings"));
    }

    @Test
    void resolveConflictsOnlyForTheGivenType() {
        ConflictResolver cr = part(ConflictResolver.class);
        // The resolved count is shared across tests, so only the increase is checked.
        long resolvedBefore = part(SyncDiagnostics.class).conflictsResolved();
        cr.addConflict("cs-test-c", "settings", "1", "2");
        cr.addConflict("cs-test-c", "settings", "3", "4");
        ConflictResolver.SyncConflict profile = cr.addConflict("cs-test-c", "profile", "a", "b");
        // Only settings conflicts are resolved; the profile conflict stays pending.
        assertTrue(sync().resolveConflicts("cs-test-c", "settings", "local"));
        assertEquals(List.of(profile), cr.pendingConflicts("cs-test-c"));
        // Both settings conflicts add to the resolved count, giving before plus 2.
        assertEquals(resolvedBefore + 2, part(SyncDiagnostics.class).conflictsResolved());
        // Once no settings conflicts remain, resolving again returns false.
        assertFalse(sync().resolveConflicts("cs-test-c", "settings", "local"));
        assertFalse(sync().resolveConflicts(null, "settings", "local"));
    }

    @Test
    void devicesBelongToTheirUser() {
        DeviceRegistry reg = part(DeviceRegistry.class);
        reg.registerDevice("cs-test-u1", "cs-test-d1", "PC", "windows");
        reg.registerDevice("cs-test-u2", "cs-test-d2", "Phone", "android");
        // A device without a user is not registered.
        reg.registerDevice(null, "cs-test-d3", "X", "linux");
        assertEquals(List.of("cs-test-d1"), reg.getUserDevices("cs-test-u1").stream().map(DeviceRegistry.CloudDevice::deviceId).toList());
        assertFalse(reg.isRegistered("cs-test-d3"));
        assertTrue(reg.unregisterDevice("cs-test-u1", "cs-test-d1"));
        assertEquals(List.of(), reg.getUserDevices("cs-test-u1"));
    }

    @Test
    void encryptionRoundTripsUnderDistinctKeys() {
        EncryptionManager enc = part(EncryptionManager.class);
        byte[] plain = "secret".getBytes(StandardCharsets.UTF_8);
        String k1 = enc.generateKey();
        String k2 = enc.generateKey();
        assertNotEquals(k1, k2);
        EncryptionManager.EncryptedData d = enc.encrypt(plain, k1);
        assertArrayEquals(plain, enc.decrypt(d, k1));
        // Decrypting with the wrong key gives null instead of throwing.
        assertNull(enc.decrypt(d, k2));
        assertTrue(enc.rotateKey(k1, "cs-test-rotated"));
        // After rotation the same key material lives under the new id, so old ciphertext still
        // decrypts and the old id is gone.
        assertArrayEquals(plain, enc.decrypt(d, "cs-test-rotated"));
        assertFalse(enc.hasKey(k1));
        // Encrypting with an unknown key id gives null.
        assertNull(enc.encrypt(plain, "no-such-key"));
    }

    @Test
    void scheduledSyncIsReturnedOnceDue() {
        SyncScheduler s = part(SyncScheduler.class);
        // A delay of 0 makes the sync due at once, while 60,000 ms keeps s2 out of this pass.
        s.scheduleSync("cs-test-s1", "profile", 0);
        s.scheduleSync("cs-test-s2", "profile", 60_000);
        s.scheduleSync(null, "profile", 0);
        List<String> due = s.processScheduledSyncs();
        assertTrue(due.contains("cs-test-s1"));
        assertFalse(due.contains("cs-test-s2"));
        // s2 is still waiting, so its next time lies in the future.
        assertTrue(s.nextSyncTime("cs-test-s2") > System.currentTimeMillis());
        s.unscheduleSync("cs-test-s1");
        assertFalse(s.isScheduled("cs-test-s1"));
    }
}
