/*
 * Checks CompatManager together with the CompatStore it writes to. Mods registered through the
 * manager are stored, analysis builds a report that is also stored, and reported conflicts become
 * stored reports whose launch decision depends on severity.
 */
package com.mivetix.core.modcompat;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompatManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void registeredModsAreAnalysedAndTheReportStored() {
        CompatManager m = get(CompatManager.class);
        CompatStore store = get(CompatStore.class);
        m.registerMod("mc-sodium", "Sodium", "0.5", "fabric", "1.0");
        m.registerMod("mc-lithium", "Lithium", "0.6", "fabric", "1.0");
        // The store keeps the five registration values as a ModInfo.
        assertEquals(new ModInfo("mc-sodium", "Sodium", "0.5", "fabric", "1.0"), store.getMod("mc-sodium"));
        CompatibilityReport report = m.analyzeCompatibility();
        // The report lists the stored mods and raises no conflict that mentions either of them.
        assertTrue(report.detectedMods().containsAll(java.util.List.of(store.getMod("mc-sodium"), store.getMod("mc-lithium"))));
        assertFalse(report.conflicts().stream().anyMatch(c -> c.description().contains("mc-sodium") || c.description().contains("mc-lithium")));
        // The analysis report is kept in the store under its own reportId.
        assertEquals(report, store.getReport(report.reportId()));
    }

    @Test
    void duplicateRegistrationBlocksLaunch() {
        CompatManager m = get(CompatManager.class);
        CompatStore store = get(CompatStore.class);
        m.registerMod("mc-dup", "Dup", "1.0", "fabric", "1.0");
        // The second registration does not replace the stored 1.0 entry, yet the analysis sees two
        // entries for the id.
        m.registerMod("mc-dup", "Dup", "1.1", "fabric", "1.0");
        assertEquals("1.0", store.getMod("mc-dup").version());
        CompatibilityReport report = m.analyzeCompatibility();
        assertEquals(2, report.detectedMods().stream().filter(i -> i.modId().equals("mc-dup")).count());
        // Two entries for one id give a CRITICAL "Duplicate mod" conflict, which blocks launch and
        // makes the report incompatible.
        assertTrue(report.conflicts().stream().anyMatch(c -> c.severity() == ConflictSeverity.CRITICAL
                && c.description().equals("Duplicate mod: mc-dup")));
        assertTrue(report.launchBlocked());
        assertFalse(report.isCompatible());
        // After removal the id is gone, and the next analysis no longer flags it.
        store.removeMod("mc-dup");
        assertNull(store.getMod("mc-dup"));
        assertFalse(m.analyzeCompatibility().conflicts().stream().anyMatch(c -> c.description().equals("Duplicate mod: mc-dup")));
    }

    @Test
    void reportedConflictsBlockOnlyWhenCritical() {
        CompatManager m = get(CompatManager.class);
        CompatStore store = get(CompatStore.class);
        m.reportConflict(ConflictCategory.RENDERING, ConflictSeverity.CRITICAL, "mc-Shader clash", "iris", "Disable one");
        m.reportConflict(ConflictCategory.KEYBIND, ConflictSeverity.WARNING, "mc-Key clash", "iris", "Rebind");
        // Reports are found by summary, which equals the given description, so the "mc-" texts
        // must be unique in the store.
        CompatibilityReport critical = store.getReports().stream().filter(r -> r.summary().equals("mc-Shader clash")).findFirst().orElseThrow();
        assertTrue(critical.launchBlocked());
        assertFalse(critical.isCompatible());
        CompatibilityReport warning = store.getReports().stream().filter(r -> r.summary().equals("mc-Key clash")).findFirst().orElseThrow();
        // A WARNING conflict leaves launch allowed and the report compatible; only the CRITICAL
        // one blocks.
        assertFalse(warning.launchBlocked());
        assertTrue(warning.isCompatible());
    }
}
