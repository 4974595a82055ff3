/*
 * Tests how ProfileStore and the shared UserServiceManager work on the same profiles: the store
 * saves and deletes, and the manager reads and updates, keeping an email index in step. It also
 * checks preferences, per-user device lists and the manager's diagnostics, which count only
 * successful changes. Ids are us- prefixed because both services are shared.
 */
package com.mivetix.core.userservice;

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

class UserServiceManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static UserServiceManager users() {
        return Hero.services().resolve(UserServiceManager.class);
    }

    /**
     * Only the id, email and tier vary; the id fills the three leading fields.
     */
    private static UserProfile profile(String id, String email, String tier) {
        return new UserProfile(id, id, id, email, null, "en", "dark", tier);
    }

    @Test
    void savedProfileIsFoundByIdAndEmail() {
        ProfileStore store = Hero.services().resolve(ProfileStore.class);
        UserProfile p = profile("us-u1", "us-a@b.c", "pro");
        assertTrue(store.save(p));
        // Saving a second profile with the same id is refused; the first profile and its email
        // entry stay in place.
        assertFalse(store.save(profile("us-u1", "us-x@b.c", "free")));
        UserServiceManager m = users();
        assertSame(p, m.getUser("us-u1"));
        assertEquals("pro", m.getSubscriptionTier("us-u1"));
        // Email lookup ignores case.
        assertSame(p, store.findByEmail("US-A@B.C"));
        assertNull(store.findByEmail("us-x@b.c"));
    }

    @Test
    void updateMovesTheEmailIndexAndDeleteDropsIt() {
        ProfileStore store = Hero.services().resolve(ProfileStore.class);
        UserServiceManager m = users();
        store.save(profile("us-u2", "us-old@b.c", "free"));
        UserProfile changed = profile("us-u2", "us-new@b.c", "pro");
        // An update moves the email index from the old address to the new one. Updating an unknown
        // id returns false.
        assertTrue(m.updateUser("us-u2", changed));
        assertNull(store.findByEmail("us-old@b.c"));
        assertSame(changed, store.findByEmail("us-new@b.c"));
        assertFalse(m.updateUser("us-nobody", changed));
        // Deleting removes both the profile and its email entry.
        assertTrue(store.delete("us-u2"));
        assertNull(store.findByEmail("us-new@b.c"));
        assertNull(m.getUser("us-u2"));
    }

    @Test
    void preferencesIgnoreNullUserOrKey() {
        UserServiceManager m = users();
        m.setPreference("us-p", "fov", "90");
        // Calls with a null key or a null user are ignored, and a null user reads as an empty map.
        m.setPreference("us-p", null, "x");
        m.setPreference(null, "fov", "x");
        assertEquals(Map.of("fov", "90"), m.getPreferences("us-p"));
        assertEquals(Map.of(), m.getPreferences(null));
    }

    @Test
    void devicesRegisterOnceAndCanBeRemoved() {
        UserServiceManager m = users();
        assertTrue(m.registerDevice("us-d", "us-d1", "PC"));
        assertTrue(m.registerDevice("us-d", "us-d2", "Laptop"));
        // A device id registers once per user, and a null user is refused.
        assertFalse(m.registerDevice("us-d", "us-d1", "PC"));
        assertFalse(m.registerDevice(null, "us-d3", "PC"));
        List<DeviceInfo> devices = m.getDevices("us-d");
        // Devices are listed in registration order.
        assertEquals(List.of("us-d1", "us-d2"), devices.stream().map(DeviceInfo::deviceId).toList());
        assertEquals("unknown", devices.get(0).platform());
        // Removal succeeds once; the second call finds nothing.
        assertTrue(m.removeDevice("us-d", "us-d1"));
        assertFalse(m.removeDevice("us-d", "us-d1"));
        assertEquals(List.of("us-d2"), m.getDevices("us-d").stream().map(DeviceInfo::deviceId).toList());
    }

    @Test
    void successfulChangesAreCounted() {
        UserServiceManager m = users();
        // The profile is saved with a null email so that the update below succeeds without an
        // email.
        Hero.services().resolve(ProfileStore.class).save(profile("us-diag", null, "free"));
        UserServiceReport before = m.diagnostics().generateReport();
        m.updateUser("us-diag", profile("us-diag", null, "pro"));
        m.updateUser("us-diag-none", profile("us-diag-none", null, "pro"));
        m.setPreference("us-diag", "k", "v");
        m.setPreference("us-diag", null, "v");
        m.registerDevice("us-diag", "us-diag-d", "PC");
        m.registerDevice("us-diag", "us-diag-d", "PC");
        UserServiceReport after = m.diagnostics().generateReport();
        // Only the successful update, preference and device registration are counted. The refused
        // calls leave every count, errors included, unchanged.
        assertEquals(new UserServiceReport(before.totalProfiles() + 1, before.totalPreferences() + 1,
                before.totalDevices() + 1, before.totalErrors()), after);
    }
}
