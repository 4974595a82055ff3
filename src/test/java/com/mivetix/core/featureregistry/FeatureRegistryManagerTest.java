/*
 * Tests FeatureRegistryManager, resolved once after HeroBootstrap.start() and shared by all tests.
 * It covers registration and status changes, search, and dependency edges with cycle refusal. It
 * also covers per-feature flags and the DependencyResolver and VersionCompatibilityEngine the
 * manager exposes. Dependencies added through the manager are checked both on the FeatureRecord's
 * dependencyIds and through the resolver's chain and dependents. Names, categories and statuses
 * that are queried carry an frt- prefix, so lookups return only this test's records despite
 * features left by other tests.
 */
package com.mivetix.core.featureregistry;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FeatureRegistryManagerTest {

    private static FeatureRegistryManager features;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        features = Hero.services().resolve(FeatureRegistryManager.class);
    }

    @Test
    void registerLookUpAndChangeStatus() {
        FeatureRecord zoom = features.registerFeature("frt-Zoom", "frt-render", "alice");
        // A new feature starts as "DRAFT" with no dependencies.
        assertEquals("DRAFT", zoom.status());
        assertEquals(List.of(), zoom.dependencyIds());
        assertEquals(zoom, features.getFeature(zoom.featureId()));
        assertNull(features.getFeature("frt-nope"));

        // The status is a free string. "frt-ACTIVE" is set by this test alone, so the status query
        // below returns exactly this feature.
        assertTrue(features.updateFeatureStatus(zoom.featureId(), "frt-ACTIVE"));
        assertEquals(List.of("frt-ACTIVE"), features.getFeaturesByStatus("frt-ACTIVE").stream().map(FeatureRecord::status).toList());
        assertEquals("frt-Zoom", features.getFeaturesByStatus("frt-ACTIVE").get(0).name());
        // Changing the status of an unknown feature returns false.
        assertFalse(features.updateFeatureStatus("frt-nope", "ACTIVE"));
    }

    @Test
    void searchIsCaseInsensitiveOnNameOrCategory() {
        FeatureRecord f = features.registerFeature("frt-Minimap", "frt-hudcat", "bob");
        // Search matches either the category or the name, ignoring case.
        assertEquals(List.of(f), features.searchFeatures("FRT-HUDCAT"));
        assertEquals(List.of(f), features.searchFeatures("frt-minimap"));
    }

    @Test
    void dependenciesAreStoredOnTheRecordAndCyclesRefused() {
        FeatureRecord a = features.registerFeature("frt-A", "dep", "alice");
        FeatureRecord b = features.registerFeature("frt-B", "dep", "alice");
        FeatureRecord c = features.registerFeature("frt-C", "dep", "alice");
        // This builds the chain A depends on B, and B depends on C.
        assertTrue(features.addDependency(a.featureId(), b.featureId()));
        assertTrue(features.addDependency(b.featureId(), c.featureId()));
        // The dependency is read from a fresh getFeature call, which shows it stored on the record
        // itself.
        assertEquals(List.of(b.featureId()), features.getFeature(a.featureId()).dependencyIds());
        assertEquals(List.of(features.getFeature(b.featureId())), features.getDependencies(a.featureId()));

        // A self-dependency is refused.
        assertFalse(features.addDependency(a.featureId(), a.featureId()));
        // C to A is refused because A to B to C would close a cycle. C's record stays without
        // dependencies.
        assertFalse(features.addDependency(c.featureId(), a.featureId()));
        assertEquals(List.of(), features.getFeature(c.featureId()).dependencyIds());

        DependencyResolver resolver = features.getDependencyResolver();
        // The chain lists the deepest dependency first and the requested feature last: C, B, A.
        assertEquals(List.of(c.featureId(), b.featureId(), a.featureId()), resolver.getDependencyChain(a.featureId()));
        // getDependents is the reverse lookup: only A depends on B.
        assertEquals(List.of(a.featureId()), resolver.getDependents(b.featureId()));
        // Validation passes because both cycle-forming edges were refused.
        assertTrue(resolver.validateDependencies().valid());
    }

    @Test
    void flagsOnlyForKnownFeaturesAndKeptWithDependencies() {
        FeatureRecord f = features.registerFeature("frt-Flagged", "flags", "carol");
        FeatureRecord g = features.registerFeature("frt-Other", "flags", "carol");
        assertTrue(features.setFeatureFlag(f.featureId(), "beta", true));
        // The flag set first must survive the later dependency change on the same record.
        assertTrue(features.addDependency(f.featureId(), g.featureId()));
        assertEquals(Map.of("beta", true), features.getFeature(f.featureId()).flags());
        // Flags can be set only on registered features.
        assertFalse(features.setFeatureFlag("frt-nope", "beta", true));
    }

    @Test
    void versionCompatibilityAndRules() {
        VersionCompatibilityEngine engine = features.getVersionEngine();
        // Version "1.0" is registered as compatible with ">=1.0", and "0.9" as incompatible with
        // "<1.0".
        engine.registerVersion("frt-v1", "1.0", true, ">=1.0");
        engine.registerVersion("frt-v1", "0.9", false, "<1.0");
        assertTrue(engine.isCompatible("frt-v1", "1.0"));
        // "2.0" was never registered for frt-v1, so it is incompatible. A feature with no
        // registered versions at all accepts any version.
        assertFalse(engine.isCompatible("frt-v1", "2.0"));
        assertFalse(engine.isCompatible("frt-v1", "0.9"));
        assertTrue(engine.isCompatible("frt-unversioned", "5.0"));
        // Only versions registered as compatible are listed.
        assertEquals(List.of("1.0"), engine.getCompatibleVersions("frt-v1"));

        // With no rules, the check passes.
        assertTrue(engine.checkCompatibility("frt-v1", "1.0", "7.77").compatible());
        // The rule text names the feature, the third checkCompatibility argument and a verdict.
        // "incompatible" flips the same check to false.
        engine.addCompatibilityRule("frt-r1", "breaks", "frt-v1 7.77 incompatible");
        assertFalse(engine.checkCompatibility("frt-v1", "1.0", "7.77").compatible());
        // A rule marked "compatible" for 8.88 leaves that check passing.
        engine.addCompatibilityRule("frt-r2", "works", "frt-v1 8.88 compatible");
        assertTrue(engine.checkCompatibility("frt-v1", "1.0", "8.88").compatible());
    }

    @Test
    void diagnosticsCountRegistrationsAndDependencies() {
        FeatureRegistryReport before = features.getDiagnostics().generateReport();
        FeatureRecord x = features.registerFeature("frt-X", "diag", "dan");
        FeatureRecord y = features.registerFeature("frt-Y", "diag", "dan");
        features.addDependency(x.featureId(), y.featureId());
        // The self-dependency is refused and not counted, so the dependency total grows by one
        // while the feature total grows by two.
        features.addDependency(x.featureId(), x.featureId());
        FeatureRegistryReport after = features.getDiagnostics().generateReport();
        assertEquals(2, after.totalFeatures() - before.totalFeatures());
        assertEquals(1, after.totalDependencies() - before.totalDependencies());
    }
}
