/*
 * Tests the account services reached through the container's AccountManager: profiles with their
 * extras, clone, merge, export and import; identity links; sessions; preferences; devices; sync;
 * and diagnostics. All tests share one booted container, so each uses its own acc- ids, and the
 * diagnostics test compares counts taken before and after its actions.
 */
package com.mivetix.core.accounts;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import com.mivetix.core.accounts.ProfileManager.HeroProfile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccountManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AccountManager accounts() { return Hero.services().resolve(AccountManager.class); }

    @Test
    void profilesAreCreatedSearchedAndDeleted() {
        ProfileManager p = accounts().profiles();
        // A fresh id is accepted once; a second profile with the same id is refused even though
        // every other field differs.
        assertTrue(p.createProfile(HeroProfile.create("acc-t1", "zebrauser", "Zebra", "z@x", null, false)));
        assertFalse(p.createProfile(HeroProfile.create("acc-t1", "other", "Other", "o@x", null, false)));
        // A null profile and a profile with a null id are both refused with false rather than an
        // exception.
        assertFalse(p.createProfile(null));
        assertFalse(p.createProfile(HeroProfile.create(null, "n", "N", "n@x", null, false)));
        // Search ignores case: the upper-case fragment ZEBRAU finds the profile whose username is
        // zebrauser.
        assertEquals(List.of("acc-t1"), p.search("ZEBRAU").stream().map(HeroProfile::heroId).toList());
        // A blank query returns an empty list, not every profile.
        assertEquals(List.of(), p.search(" "));
        // Deleting twice returns true and then false, since the profile is gone after the first
        // call.
        assertTrue(p.deleteProfile("acc-t1"));
        assertNull(p.getProfile("acc-t1"));
        assertFalse(p.deleteProfile("acc-t1"));
    }

    @Test
    void extrasAreWrittenIntoTheProfileAndCarriedByCloneAndMerge() {
        ProfileManager p = accounts().profiles();
        p.createProfile(HeroProfile.create("acc-x1", "extra", "Extra", "e@x", null, false));
        p.createProfile(HeroProfile.create("acc-x2", "target", "Target", "t@x", null, false));
        // Each setter updates the stored profile, so the record read back through getProfile
        // carries every change.
        p.setBiography("acc-x1", "bio");
        p.addBadge("acc-x1", "gold");
        p.addBadge("acc-x1", "silver");
        p.setBanner("acc-x1", "banner.png");
        p.setAccentColor("acc-x1", "#fff");
        p.setPrivacySetting("acc-x1", "email", "hidden");
        p.setStatistic("acc-x1", "wins", 3);
        p.setExtensionData("acc-x1", "k", "v");
        HeroProfile stored = p.getProfile("acc-x1");
        assertEquals("bio", stored.biography());
        assertEquals("bio", p.getBiography("acc-x1"));
        assertEquals(List.of("gold", "silver"), p.getBadges("acc-x1"));
        assertEquals("banner.png", stored.bannerUrl());
        assertEquals(Map.of("email", "hidden"), stored.privacySettings());
        // The statistic is stored as a long: the int 3 reads back as 3L, which is what Map.equals
        // needs here.
        assertEquals(Map.of("wins", 3L), p.getStatistics("acc-x1"));

        // cloneProfile returns the new id, which starts with the source id followed by _clone_;
        // the clone copies the biography and keeps the badges in order.
        HeroProfile clone = p.getProfile(p.cloneProfile("acc-x1"));
        assertTrue(clone.heroId().startsWith("acc-x1_clone_"));
        assertEquals("bio", clone.biography());
        assertEquals(List.of("gold", "silver"), clone.badges());

        // The target already has gold, yet after the merge its badges are gold then silver once
        // each, so merging skips duplicate badges. The biography and extension data come over as
        // well.
        p.addBadge("acc-x2", "gold");
        assertTrue(p.mergeProfile("acc-x2", "acc-x1"));
        HeroProfile merged = p.getProfile("acc-x2");
        assertEquals("bio", merged.biography());
        assertEquals(List.of("gold", "silver"), merged.badges());
        assertEquals(Map.of("k", "v"), merged.extensionData());
        // Merging from a missing source returns false.
        assertFalse(p.mergeProfile("acc-x2", "acc-none"));
        // Setting a biography on a missing id does nothing and creates no profile.
        p.setBiography("acc-none", "ghost");
        assertNull(p.getBiography("acc-none"));
    }

    @Test
    void exportImportKeepsANullAvatarNull() {
        ProfileManager p = accounts().profiles();
        p.createProfile(HeroProfile.create("acc-e1", "user", "User", "u@x", null, false));
        String data = p.exportProfile("acc-e1");
        // Export joins the fields with pipes, writing the null avatar as the text null.
        assertEquals("acc-e1|user|User|u@x|null|false", data);
        // Import stores the profile under the id given as the first argument, not the id inside
        // the data, and turns the text null back into a real null avatar.
        assertTrue(p.importProfile("acc-e2", data));
        assertNull(p.getProfile("acc-e2").avatar());
        assertEquals("User", p.getProfile("acc-e2").displayName());
        // A real avatar and a true MFA flag both survive import.
        assertTrue(p.importProfile("acc-e3", "acc-e3|u|U|e|pic.png|true"));
        assertEquals("pic.png", p.getAvatar("acc-e3"));
        assertTrue(p.getProfile("acc-e3").mfaEnabled());
        // Data with too few fields, here two, and blank data are both refused with false.
        assertFalse(p.importProfile("acc-e4", "a|b"));
        assertFalse(p.importProfile("acc-e4", " "));
        // Exporting or cloning a missing id returns null.
        assertNull(p.exportProfile("acc-none"));
        assertNull(p.cloneProfile("acc-none"));
    }

    @Test
    void minecraftAccountLinksToOneHeroOnly() {
        IdentityManager ids = accounts().identities();
        // A Minecraft account belongs to one hero at a time: a second hero is refused until the
        // first unlinks it, after which the second can link.
        assertTrue(ids.linkMinecraftAccount("acc-m1", "mc-acc-1"));
        assertFalse(ids.linkMinecraftAccount("acc-m2", "mc-acc-1"));
        // A null hero id is refused.
        assertFalse(ids.linkMinecraftAccount(null, "mc-acc-2"));
        assertEquals("acc-m1", ids.getHeroByMinecraft("mc-acc-1"));
        assertTrue(ids.unlinkMinecraftAccount("acc-m1", "mc-acc-1"));
        assertNull(ids.getHeroByMinecraft("mc-acc-1"));
        assertTrue(ids.linkMinecraftAccount("acc-m2", "mc-acc-1"));
        // Username history keeps entries in the order they were added.
        ids.addUsernameEntry("acc-m1", "old");
        ids.addUsernameEntry("acc-m1", "new");
        assertEquals(List.of("old", "new"), ids.getUsernameHistory("acc-m1"));
    }

    @Test
    void sessionsValidateUntilRevokedOrStale() {
        SessionManager s = accounts().sessions();
        SessionManager.Session a = s.createSession("acc-s1");
        SessionManager.Session b = s.createSession("acc-s1");
        // Sessions last 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms between creation and expiry.
        assertEquals(24L * 60 * 60 * 1000, a.expiresAt() - a.createdAt());
        assertTrue(s.validateSession(a.token()));
        // One hero may hold several sessions at once.
        assertEquals(2, s.sessionCount("acc-s1"));
        // A revoked token no longer validates, and an unknown token neither validates nor revokes.
        assertTrue(s.revokeSession(a.token()));
        assertFalse(s.validateSession(a.token()));
        assertFalse(s.validateSession("no-such-token"));
        assertFalse(s.revokeSession("no-such-token"));
        // Only the unrevoked session b is still active.
        assertEquals(List.of(b.token()), s.getActiveSessions("acc-s1").stream().map(SessionManager.Session::token).toList());
        // With Long.MAX_VALUE as the argument, the freshly created session b is not expired.
        s.expireStaleSessions(Long.MAX_VALUE);
        assertTrue(s.validateSession(b.token()));
    }

    @Test
    void preferencesAndDevices() {
        PreferenceManager prefs = accounts().preferences();
        prefs.setPreference("acc-p1", "lang", "en");
        prefs.setPreference("acc-p1", "theme", "dark");
        assertEquals("en", prefs.getPreference("acc-p1", "lang"));
        // Removing one key leaves the others, and clearing removes every preference of that hero.
        prefs.removePreference("acc-p1", "lang");
        assertEquals(Map.of("theme", "dark"), prefs.getAllPreferences("acc-p1"));
        prefs.clearPreferences("acc-p1");
        assertFalse(prefs.hasPreference("acc-p1", "theme"));

        DeviceManager d = accounts().devices();
        // A device id registers once per hero; repeats and null hero ids are refused, and new
        // devices start untrusted.
        assertTrue(d.registerDevice("acc-d1", "d1", "PC"));
        assertFalse(d.registerDevice("acc-d1", "d1", "PC"));
        assertFalse(d.registerDevice(null, "d2", "PC"));
        assertFalse(d.isTrustedDevice("acc-d1", "d1"));
        d.trustDevice("acc-d1", "d1");
        assertTrue(d.isTrustedDevice("acc-d1", "d1"));
        d.untrustDevice("acc-d1", "d1");
        assertFalse(d.isTrustedDevice("acc-d1", "d1"));
        // Unregistering the only device brings the count back to zero.
        assertTrue(d.unregisterDevice("acc-d1", "d1"));
        assertEquals(0, d.deviceCount("acc-d1"));
    }

    @Test
    void syncSetsThePreferenceAndLeavesNothingPending() {
        AccountManager a = accounts();
        // syncPreference writes through to the preference store and returns true.
        assertTrue(a.sync().syncPreference("acc-y1", "lang", "en"));
        assertEquals("en", a.preferences().getPreference("acc-y1", "lang"));
        assertTrue(a.sync().syncCosmetics("acc-y1", List.of("hat", "cape")));
        // After syncing, the status reads SYNCED with nothing pending and a positive last-sync
        // time.
        SyncManager.SyncStatus status = a.sync().getSyncStatus("acc-y1");
        assertEquals("SYNCED", status.status());
        assertEquals(0, status.pendingChanges());
        assertTrue(status.lastSync() > 0);
        // A null hero or key is refused with false, and so is a full sync for a null hero.
        assertFalse(a.sync().syncPreference(null, "lang", "en"));
        assertFalse(a.sync().syncPreference("acc-y1", null, "en"));
        assertFalse(a.sync().requestFullSync(null));
    }

    @Test
    void reportCountsLoginsLogoutsAndSyncs() {
        AccountManager a = accounts();
        AccountDiagnostics.AccountReport before = a.diagnostics().generateReport();
        // Creating a session counts as a login.
        SessionManager.Session s = a.sessions().createSession("acc-r1");
        a.sync().syncPreference("acc-r1", "lang", "en");
        // Only successful syncs are counted, so this refused call adds nothing.
        a.sync().syncPreference(null, "lang", "en");
        AccountDiagnostics.AccountReport mid = a.diagnostics().generateReport();
        assertEquals(1, mid.totalLogins() - before.totalLogins());
        assertEquals(0, mid.totalLogouts() - before.totalLogouts());
        assertEquals(1, mid.totalSyncs() - before.totalSyncs());
        // Revoking counts as a logout, and requestFullSync counts as one more sync.
        a.sessions().revokeSession(s.token());
        a.sync().requestFullSync("acc-r1");
        AccountDiagnostics.AccountReport after = a.diagnostics().generateReport();
        assertEquals(1, after.totalLogouts() - mid.totalLogouts());
        assertEquals(1, after.totalSyncs() - mid.totalSyncs());
        assertNotNull(after.recentErrors());
    }
}
