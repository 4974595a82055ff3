/*
 * Tests the licensing manager taken from Hero's services: granting, validating, revoking and
 * expiring entitlements, plus its configuration, compatibility, batch-validation, metrics,
 * diagnostics, event and migration sub-managers. Each test uses its own user ids and reads
 * counters as before/after differences, so none relies on a fresh state. Validation results carry
 * a reason string that tells a first check ("Valid entitlement") apart from a repeated one
 * ("Cached valid"), and the expiry test shows a cached result is not reused once the entitlement
 * has lapsed.
 */
package com.mivetix.core.licensing;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicensingManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Resolved again on each call instead of being kept in a static field.
     */
    private static PrimaryManager licensing() { return Hero.services().resolve(PrimaryManager.class); }

    @Test
    void validationRefusesWithoutAGrantAndPassesAfterOne() {
        PrimaryManager m = licensing();
        // Before any grant, the reason names the missing feature.
        assertEquals("No active entitlement for capes", m.validateEntitlement("lic-u1", "capes").reason());
        assertFalse(m.validateEntitlement("lic-u1", "capes").valid());
        assertTrue(m.grantEntitlement("lic-u1", "capes"));
        ValidationResult first = m.validateEntitlement("lic-u1", "capes");
        assertTrue(first.valid());
        assertEquals("Valid entitlement", first.reason());
        // A second check of the same user and feature is answered from the cache.
        assertEquals("Cached valid", m.validateEntitlement("lic-u1", "capes").reason());
        // A null user gives an invalid result with the generic "Invalid parameters" reason.
        ValidationResult bad = m.validateEntitlement(null, "capes");
        assertFalse(bad.valid());
        assertEquals("Invalid parameters", bad.reason());
    }

    @Test
    void revokeDeactivatesAndValidationTurnsFalse() {
        PrimaryManager m = licensing();
        assertTrue(m.grantEntitlement("lic-u2", "wings"));
        assertTrue(m.validateEntitlement("lic-u2", "wings").valid());
        assertTrue(m.revokeEntitlement("lic-u2", "wings"));
        assertFalse(m.validateEntitlement("lic-u2", "wings").valid());
        // Revocation keeps the entitlement but marks it inactive, so the list still holds one
        // entry, whose source grantEntitlement set to "manual".
        List<Entitlement> ents = m.getUserEntitlements("lic-u2");
        assertEquals(1, ents.size());
        assertEquals("manual", ents.getFirst().source());
        assertFalse(ents.getFirst().active());
        // Revoking an entitlement that is already inactive returns false.
        assertFalse(m.revokeEntitlement("lic-u2", "wings"));
        assertFalse(m.revokeEntitlement(null, "wings"));
        assertFalse(m.grantEntitlement("lic-u2", null));
        assertEquals(List.of(), m.getUserEntitlements(null));
    }

    @Test
    void cachedValidIsNotServedPastExpiry() throws InterruptedException {
        PrimaryManager m = licensing();
        long now = System.currentTimeMillis();
        // Registered directly with an end time 300 ms after now, so the first check is fresh and
        // the second is cached.
        m.registryManager().register(new Entitlement("lic-e1", "lic-u3", "hat", "test", now, now + 300, true));
        assertEquals("Valid entitlement", m.validateEntitlement("lic-u3", "hat").reason());
        assertEquals("Cached valid", m.validateEntitlement("lic-u3", "hat").reason());
        // After 400 ms the entitlement has passed its end time; the expiry check must win over the
        // earlier cached result.
        Thread.sleep(400);
        ValidationResult after = m.validateEntitlement("lic-u3", "hat");
        assertFalse(after.valid());
        assertEquals("Entitlement expired", after.reason());
        // This entitlement ended before it was registered, so even its first check reports expiry.
        m.registryManager().register(new Entitlement("lic-e2", "lic-u3", "old", "test", now - 10, now - 5, true));
        assertEquals("Entitlement expired", m.validateEntitlement("lic-u3", "old").reason());
    }

    @Test
    void configurationLoadsAndFlagsEmptyValues() {
        PrimaryManager m = licensing();
        long errors = m.diagnosticsManager().totalErrors();
        // Settings are "key=value" pairs split on ';'; lic-tier loads, while the empty value of
        // lic-region is expected to add exactly one error.
        m.initialize("lic-tier=pro;lic-region=");
        assertEquals("pro", m.configurationManager().getSetting("lic-tier"));
        assertEquals(errors + 1, m.diagnosticsManager().totalErrors());
        // A null configuration adds one more error, giving two above the baseline.
        m.initialize(null);
        assertEquals(errors + 2, m.diagnosticsManager().totalErrors());
    }

    @Test
    void compatibilityOverridesWin() {
        CompatibilityManager c = licensing().compatibilityManager();
        assertEquals(new CompatibilityStatus(true, "Compatible with version 1.0"), c.checkCompatibility("lic-capes", "1.0"));
        // A registered override replaces the default verdict for that item and version.
        c.registerOverride("lic-capes", "1.0", false);
        assertEquals(new CompatibilityStatus(false, "Override incompatible"), c.checkCompatibility("lic-capes", "1.0"));
        assertEquals(new CompatibilityStatus(false, "Invalid parameters"), c.checkCompatibility(null, "1.0"));
    }

    @Test
    void batchValidationAndPerUserHistory() {
        PrimaryManager m = licensing();
        m.grantEntitlement("lic-u4", "capes");
        // One result per feature, in the order given: capes was granted above, wings was not.
        List<ValidationResult> batch = m.validationManager().validateBatch("lic-u4", List.of("capes", "wings"));
        assertTrue(batch.get(0).valid());
        assertEquals("No active entitlement for wings", batch.get(1).reason());
        m.validationManager().validate("lic-u5", "capes");
        m.validationManager().validate("lic-u6", "capes");
        // The two batch checks are both kept in lic-u4's history, and each user's history holds
        // only that user's checks.
        assertEquals(2, m.validationManager().getValidationHistory("lic-u4").size());
        assertEquals(1, m.validationManager().getValidationHistory("lic-u5").size());
        assertEquals(List.of(), m.validationManager().getValidationHistory(null));
    }

    @Test
    void grantsReachMetricsAndDiagnostics() {
        PrimaryManager m = licensing();
        LicensingReport before = m.diagnosticsManager().generateReport();
        assertTrue(m.grantEntitlement("lic-u7", "capes"));
        assertTrue(m.revokeEntitlement("lic-u7", "capes"));
        // Counts entitlements still active after the revoke; the peak must be at least that, and
        // at least 1 because the grant briefly made one active.
        long active = m.registryManager().all().stream().filter(Entitlement::active).count();
        assertTrue(m.metricsManager().snapshot().maxActiveLicenses() >= Math.max(1, active));
        LicensingReport after = m.diagnosticsManager().generateReport();
        assertEquals(before.grants() + 1, after.grants());
        assertEquals(before.revocations() + 1, after.revocations());
    }

    @Test
    void eventsReachHandlersAndMigrationMovesVersion() {
        PrimaryManager m = licensing();
        List<Map<String, String>> seen = new CopyOnWriteArrayList<>();
        m.eventManager().registerHandler("lic-evt", seen::add);
        // The delivered map gains a "type" entry, and history keeps one event for this type.
        m.eventManager().emitEvent("lic-evt", Map.of("user", "lic-u8"));
        assertEquals(List.of(Map.of("user", "lic-u8", "type", "lic-evt")), seen);
        assertEquals(1, m.eventManager().getEventHistory("lic-evt").size());
        assertTrue(m.migrationManager().migrate("1.0.0", "1.1.0"));
        assertEquals("1.1.0", m.migrationManager().getCurrentVersion());
        // Migrating to the version already current is refused.
        assertFalse(m.migrationManager().migrate("1.1.0", "1.1.0"));
    }
}
