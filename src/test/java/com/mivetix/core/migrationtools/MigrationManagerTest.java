/*
 * Checks MigrationManager and the helpers it exposes through getters. It covers job start, status,
 * report, rollback, source analysis, compatibility messages, value mapping and verification
 * history. Paths and ids carry a "mig-" prefix so they stay apart from other data in the shared
 * run.
 */
package com.mivetix.core.migrationtools;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MigrationManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static MigrationManager migrations() { return Hero.services().resolve(MigrationManager.class); }

    @Test
    void startedMigrationReportsStatusAndReport() {
        MigrationManager m = migrations();
        MigrationJob job = m.startMigration("/mig-old", "/mig-new", List.of("worlds", "configs"));
        // A newly started job is reported as executing at 50 percent progress.
        assertEquals("executing", job.status());
        MigrationStatus status = m.getMigrationStatus(job.jobId());
        assertEquals("executing", status.status());
        assertEquals(50, status.progressPercent());
        MigrationReport report = m.getMigrationReport(job.jobId());
        assertEquals("/mig-new", report.targetPath());
        assertTrue(report.success());
        // Unknown job ids give null for both status and report.
        assertNull(m.getMigrationStatus("mig-none"));
        assertNull(m.getMigrationReport("mig-none"));
    }

    @Test
    void rollbackShowsInStatusAndReport() {
        MigrationManager m = migrations();
        long rollbacks = m.getDiagnostics().totalRollbacks();
        MigrationJob job = m.startMigration("/mig-a", "/mig-b", List.of("worlds"));
        // A second job shows that a rollback changes only the job it names.
        MigrationJob other = m.startMigration("/mig-c", "/mig-d", List.of("worlds"));
        assertTrue(m.rollbackMigration(job.jobId()));
        assertEquals("rolled-back", m.getMigrationStatus(job.jobId()).status());
        assertFalse(m.getMigrationReport(job.jobId()).success());
        assertEquals("executing", m.getMigrationStatus(other.jobId()).status());
        assertTrue(m.getMigrationReport(other.jobId()).success());
        assertFalse(m.rollbackMigration("mig-none"));
        // Only the successful rollback is counted; the unknown id adds nothing.
        assertEquals(rollbacks + 1, m.getDiagnostics().generateReport().totalRollbacks());
    }

    @Test
    void sourceAnalysisAndCompatibilityChecks() {
        MigrationManager m = migrations();
        // A non-blank path is judged compatible even though a version mismatch message is
        // reported.
        assertEquals(new CompatibilityReport(true, "1.0", "2.0", List.of("Version mismatch detected"), List.of()), m.analyzeSource("/mig-old"));
        // A blank path is not compatible, and its errors name the invalid source path.
        CompatibilityReport blank = m.analyzeSource(" ");
        assertFalse(blank.compatible());
        assertEquals(List.of("Source path is invalid"), blank.errors());
        CompatibilityAnalyzer c = m.getCompatibilityAnalyzer();
        // Messages are built from the inputs: one for the version pair, and one for each source
        // plugin missing from the target.
        assertEquals(List.of("Version 1.0 is not compatible with 2.0"), c.checkVersionCompatibility("1.0", "2.0"));
        assertEquals(List.of("Plugin b not found in target"), c.checkPluginCompatibility(List.of("a", "b"), List.of("a")));
        assertEquals(List.of(), c.checkPlatformCompatibility("linux", "linux"));
        // A null source plugin list yields no messages instead of failing.
        assertEquals(List.of(), c.checkPluginCompatibility(null, List.of("a")));
    }

    @Test
    void mappingRulesTransformValues() {
        DataTransformer t = migrations().getDataTransformer();
        // The "${value}" placeholder is replaced by the input, so "x" becomes "pre-x".
        t.setMappingRule("mig-k", "pre-${value}");
        assertEquals(new TransformedData("mig-k", "t", "x", "pre-x", true), t.transform("mig-k", "t", "x"));
        // A key with no mapping rule passes its value through unchanged.
        assertEquals("y", t.transform("mig-unmapped", "t", "y").transformedValue());
    }

    @Test
    void verificationKeepsHistory() {
        VerificationEngine v = migrations().getVerificationEngine();
        assertTrue(v.verifyIntegrity("/mig-asset").passed());
        assertFalse(v.verify("/mig-asset", "not-a-checksum").passed());
        // Both checks are recorded for the path, so the history holds two entries as long as no
        // other test verifies "/mig-asset".
        assertEquals(2, v.getVerificationHistory("/mig-asset").size());
    }
}
