/*
 * Checks the release parts resolved from the registry: manifest validation with its ordered error
 * list, numeric version ordering, the build pipeline's stages, deployment with rollback, and the
 * release store. Two helpers build manifests, one of them a valid stable 1.0.0 release with one
 * artifact and a signature. Ids use the rel-t prefix because the store is shared, and store counts
 * are compared with a baseline.
 */
package com.mivetix.core.release;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReleaseTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T part(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Passes an empty map and false for the last two fields, so only the given values vary between
     * tests.
     */
    private static ReleaseManifest manifest(String id, VersionInfo v, ReleaseChannel ch, List<String> artifacts, String sig, Instant date) {
        return new ReleaseManifest(id, v, ch, date, artifacts, sig, Map.of(), false);
    }

    private static ReleaseManifest good(String id) {
        return manifest(id, new VersionInfo(1, 0, 0), ReleaseChannel.STABLE, List.of("client.jar"), "sig", Instant.now());
    }

    @Test
    void manifestsAreValidated() {
        ReleaseValidator v = part(ReleaseValidator.class);
        assertTrue(v.validate(good("rel-t-ok")));
        // errors() reflects only the latest validate call: empty after a success, then replaced by
        // the messages of each failing call.
        assertEquals(List.of(), v.errors());
        assertFalse(v.validate(manifest("rel-t-nosig", new VersionInfo(1, 0, 0), ReleaseChannel.STABLE, List.of("a"), null, Instant.now())));
        assertEquals(List.of("Signature is required"), v.errors());
        assertFalse(v.validate(null));
        assertEquals(List.of("Manifest is null"), v.errors());
        // A manifest failing every check lists all five errors in a fixed order: version, channel,
        // artifacts, signature, date. An empty signature fails just as null does.
        assertFalse(v.validate(manifest("rel-t-bad", VersionInfo.ZERO, null, List.of(), "", null)));
        assertEquals(List.of("Version must be greater than 0.0.0", "Release channel is required",
                "At least one artifact is required", "Signature is required", "Release date is required"), v.errors());
        // 0.0.1 is above 0.0.0, so a version with only a patch number passes.
        assertTrue(v.validate(manifest("rel-t-patch", new VersionInfo(0, 0, 1), ReleaseChannel.BETA, List.of("a"), "s", Instant.now())));
    }

    @Test
    void versionsCompareNumerically() {
        // Components compare as numbers from major to minor to patch, so 1.10.0 ranks above 1.9.9
        // even though it sorts lower as text.
        assertTrue(new VersionInfo(1, 10, 0).compareTo(new VersionInfo(1, 9, 9)) > 0);
        assertTrue(new VersionInfo(0, 0, 2).compareTo(new VersionInfo(0, 1, 0)) < 0);
        assertEquals(0, new VersionInfo(2, 3, 4).compareTo(new VersionInfo(2, 3, 4)));
        assertEquals("2.3.4", new VersionInfo(2, 3, 4).toString());
    }

    @Test
    void pipelineRunsEveryStageOrStopsAtTheFailingOne() {
        BuildPipeline p = part(BuildPipeline.class);
        // The pipeline lists every BuildStage in declaration order. An empty artifact list or an
        // empty signature makes execute return false.
        assertEquals(List.of(BuildPipeline.BuildStage.values()), p.stages());
        assertTrue(p.execute(good("rel-t-build")));
        assertFalse(p.execute(manifest("rel-t-noart", new VersionInfo(1, 0, 0), ReleaseChannel.STABLE, List.of(), "sig", Instant.now())));
        assertFalse(p.execute(manifest("rel-t-nosig2", new VersionInfo(1, 0, 0), ReleaseChannel.STABLE, List.of("a"), "", Instant.now())));
    }

    @Test
    void deploymentsCompleteRollBackAndRefuseDuplicates() {
        DeploymentManager d = part(DeploymentManager.class);
        ReleaseStore store = part(ReleaseStore.class);
        // Each deployment adds its manifest to the store, raising the count by one. Deploying an
        // id again is refused and leaves its COMPLETED state untouched.
        int count = store.count();
        assertTrue(d.deploy(good("rel-t-m1")));
        assertTrue(d.deploy(good("rel-t-m2")));
        assertEquals(DeploymentManager.DeploymentState.COMPLETED, d.state("rel-t-m1"));
        assertEquals(count + 2, store.count());
        assertFalse(d.deploy(good("rel-t-m1")));
        assertEquals(DeploymentManager.DeploymentState.COMPLETED, d.state("rel-t-m1"));
        // A completed deployment rolls back once. A second rollback, or one for an unknown id,
        // returns false, and an unknown id has no state.
        assertTrue(d.rollback("rel-t-m1"));
        assertEquals(DeploymentManager.DeploymentState.ROLLED_BACK, d.state("rel-t-m1"));
        assertFalse(d.rollback("rel-t-m1"));
        assertFalse(d.rollback("rel-t-none"));
        assertNull(d.state("rel-t-none"));
    }

    @Test
    void storeFindsByChannelAndRefusesDuplicates() {
        ReleaseStore store = part(ReleaseStore.class);
        ReleaseManifest nightly = manifest("rel-t-n1", new VersionInfo(1, 1, 0), ReleaseChannel.NIGHTLY, List.of("a"), "s", Instant.now());
        assertTrue(store.add(nightly));
        // Adding the same manifest a second time is refused.
        assertFalse(store.add(nightly));
        assertEquals(nightly, store.get("rel-t-n1"));
        // Filtered to rel-t ids because other tests may also store nightly releases.
        assertEquals(List.of(nightly), store.findByChannel(ReleaseChannel.NIGHTLY).stream().filter(m -> m.id().startsWith("rel-t-")).toList());
        assertTrue(store.getAll().contains(nightly));
    }
}
