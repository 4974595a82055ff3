/*
 * Checks ModManager and the parts it exposes: registry, dependency resolver, update manager,
 * compatibility manager and conflict analyzer. Mods are registered through the manager and then
 * inspected through the parts. The diagnostic report is compared before and after a fixed series
 * of calls.
 */
package com.mivetix.core.mod;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ModManager mods() { return Hero.services().resolve(ModManager.class); }

    private static ModInfo mod(String id, String version) {
        // The fifth field is "jelly-" plus the id, which is the text the search matches.
        return new ModInfo(id, "Name " + id, version, "fabric", "jelly-" + id, "Renderer", false);
    }

    @Test
    void registerSearchAndUnregister() {
        ModManager m = mods();
        assertTrue(m.register(mod("mod-sodium", "0.5")));
        assertTrue(m.register(mod("mod-lithium", "0.6")));
        // A repeated id is refused even with a different version, and null is refused.
        assertFalse(m.register(mod("mod-sodium", "0.7")));
        assertFalse(m.register(null));
        // A case-insensitive search for "JELLY-MOD-SOD" matches "jelly-mod-sodium" and not the
        // lithium mod.
        assertEquals(List.of("mod-sodium"), m.searchMods("JELLY-MOD-SOD").stream().map(ModInfo::id).toList());
        // A blank query returns nothing.
        assertEquals(List.of(), m.searchMods(" "));
        assertTrue(m.unregister("mod-lithium"));
        assertFalse(m.allMods().stream().anyMatch(i -> i.id().equals("mod-lithium")));
    }

    @Test
    void enableAndDisable() {
        ModManager m = mods();
        m.register(mod("mod-toggle", "1.0"));
        m.enableMod("mod-toggle");
        assertTrue(m.registry().isEnabled("mod-toggle"));
        m.disableMod("mod-toggle");
        assertFalse(m.registry().isEnabled("mod-toggle"));
        // Enabling an unregistered mod leaves it disabled.
        m.enableMod("mod-unknown");
        assertFalse(m.registry().isEnabled("mod-unknown"));
    }

    @Test
    void dependenciesAreMetOnlyByRegisteredMods() {
        ModManager m = mods();
        DependencyResolver d = m.dependencyResolver();
        m.register(mod("mod-dep-main", "1.0"));
        // Dependencies can be declared on mods that are not registered yet; they stay unsatisfied
        // until those mods register.
        d.addDependency("mod-dep-main", "mod-dep-api");
        d.addDependency("mod-dep-main", "mod-dep-lib");
        assertFalse(m.resolveDependencies("mod-dep-main").resolved());
        // Unsatisfied dependencies are listed in the order they were declared.
        assertEquals(List.of("mod-dep-api", "mod-dep-lib"), d.unsatisfiedDependencies("mod-dep-main"));
        assertTrue(d.hasUnsatisfiedDependencies("mod-dep-main"));
        m.register(mod("mod-dep-api", "1.0"));
        // Once the api mod is registered, only that dependency counts as resolved.
        assertEquals(List.of("mod-dep-api"), m.resolveDependencies("mod-dep-main").resolvedDependencies());
        m.register(mod("mod-dep-lib", "1.0"));
        assertTrue(m.resolveDependencies("mod-dep-main").resolved());
        assertEquals(List.of(), d.unsatisfiedDependencies("mod-dep-main"));
        // getDependents gives the reverse view, listing the mods that declared a dependency.
        assertEquals(List.of("mod-dep-main"), d.getDependents("mod-dep-api"));
    }

    @Test
    void updateCheckStartsFromTheInstalledVersion() {
        ModManager m = mods();
        m.register(mod("mod-upd", "0.5"));
        // Applying an update fails before checkUpdate has recorded one.
        assertFalse(m.updateManager().applyUpdate("mod-upd"));
        UpdateInfo info = m.checkUpdate("mod-upd");
        assertEquals("0.5", info.currentVersion());
        // The check reports 1.1.0 as latest against the installed 0.5 and marks the update
        // available.
        assertEquals("1.1.0", info.latestVersion());
        assertTrue(info.available());
        assertTrue(m.updateManager().applyUpdate("mod-upd"));
        // Applying removes the mod from the available updates, and rolling back puts it back.
        assertFalse(m.updateManager().getAvailableUpdates().stream().anyMatch(u -> u.modId().equals("mod-upd")));
        assertTrue(m.updateManager().rollback("mod-upd"));
        assertTrue(m.updateManager().getAvailableUpdates().stream().anyMatch(u -> u.modId().equals("mod-upd")));
    }

    @Test
    void compatibilityOverridesAgreeWithCompatibleModList() {
        CompatibilityManager c = mods().compatibilityManager();
        c.registerMod("mod-cmp", "mod-loader");
        // The most recent override decides, and getCompatibleMods follows each change in the same
        // direction.
        c.addCompatibilityOverride("mod-cmp", "1.20", false);
        assertFalse(c.checkCompatibility("mod-cmp", "1.20").compatible());
        assertEquals(List.of(), c.getCompatibleMods("mod-loader", "1.20"));
        c.addCompatibilityOverride("mod-cmp", "1.20", true);
        assertTrue(c.checkCompatibility("mod-cmp", "1.20").compatible());
        assertEquals(List.of("mod-cmp"), c.getCompatibleMods("mod-loader", "1.20"));
        c.addCompatibilityOverride("mod-cmp", "1.20", false);
        assertFalse(c.checkCompatibility("mod-cmp", "1.20").compatible());
        assertEquals(List.of(), c.getCompatibleMods("mod-loader", "1.20"));
    }

    @Test
    void conflictsAreAddedAndResolved() {
        ConflictAnalyzer a = mods().conflictAnalyzer();
        a.addConflict("mod-optifine", "mod-sodium", "renderer clash", "hard");
        a.addConflict("mod-optifine", "mod-iris", "shader clash", "soft");
        assertEquals(2, a.analyze("mod-optifine").size());
        a.resolveConflict("mod-optifine", "mod-sodium", "removed sodium");
        // Resolving the sodium conflict leaves only the iris one, so hasConflicts stays true until
        // both are resolved.
        assertEquals(List.of(new Conflict("mod-optifine", "mod-iris", "shader clash", "soft")), a.analyze("mod-optifine"));
        assertTrue(a.hasConflicts("mod-optifine"));
        a.resolveConflict("mod-optifine", "mod-iris", "removed iris");
        assertFalse(a.hasConflicts("mod-optifine"));
    }

    @Test
    void diagnosticReportCountsCalls() {
        ModManager m = mods();
        ModReport before = m.generateDiagnosticReport();
        m.register(mod("mod-diag", "1.0"));
        m.enableMod("mod-diag");
        m.disableMod("mod-diag");
        m.checkUpdate("mod-diag");
        ModReport after = m.generateDiagnosticReport();
        // Register, enable, disable and the update check each add exactly one, and the error count
        // stays the same.
        assertEquals(new ModReport(before.totalRegistrations() + 1, before.totalEnables() + 1, before.totalDisables() + 1,
                before.totalUpdates() + 1, before.errorCount()), after);
    }
}
