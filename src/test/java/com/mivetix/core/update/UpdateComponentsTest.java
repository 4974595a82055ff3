/*
 * Tests the update pipeline's services: ComponentRegistry, UpdateValidator, DownloadPipeline,
 * InstallationEngine and UpdateStore with UpdatePlan. Each is resolved as a shared service, and
 * distinct up- prefixed ids keep the tests apart. The component helper varies only the id and the
 * integrity hash, and an empty or null hash is the input that drives the failure paths.
 */
package com.mivetix.core.update;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import com.mivetix.core.release.VersionInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdateComponentsTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static UpdateComponent component(String id, String hash) {
        return new UpdateComponent(id, "HUD", new VersionInfo(1, 2, 0), List.of(), hash, false);
    }

    @Test
    void registryRegistersAndUnregisters() {
        ComponentRegistry r = Hero.services().resolve(ComponentRegistry.class);
        UpdateComponent c = component("up-reg-hud", "abc");
        r.register(c);
        assertTrue(r.isRegistered("up-reg-hud"));
        // The registry returns the same instance that was registered.
        assertSame(c, r.get("up-reg-hud"));
        assertTrue(r.getAll().contains(c));
        r.unregister("up-reg-hud");
        assertFalse(r.isRegistered("up-reg-hud"));
    }

    @Test
    void validatorListsEveryMissingFieldAndChecksIntegrity() {
        UpdateValidator v = Hero.services().resolve(UpdateValidator.class);
        assertFalse(v.validate(component("up-val-hud", "")));
        // Each validate call replaces the error list, so it reflects only the latest component and
        // is empty after a valid one.
        assertEquals(List.of("Integrity hash is required"), v.errors());
        assertFalse(v.validate(new UpdateComponent("", null, null, List.of(), null, false)));
        // Every missing field is reported in this order: id, name, version, hash.
        assertEquals(List.of("Component ID is required", "Component name is required",
                "Component version is required", "Integrity hash is required"), v.errors());
        assertFalse(v.validate(null));
        assertEquals(List.of("Component is null"), v.errors());
        assertTrue(v.validate(component("up-val-hud", "abc")));
        assertEquals(List.of(), v.errors());

        // Integrity holds only when the given hash equals the component's own hash; a null
        // expected hash fails.
        assertTrue(v.verifyIntegrity(component("up-val-hud", "abc"), "abc"));
        assertFalse(v.verifyIntegrity(component("up-val-hud", "abc"), "abd"));
        assertFalse(v.verifyIntegrity(component("up-val-hud", "abc"), null));
    }

    @Test
    void downloadCompletesOnlyWithAHashAndCanPauseAndResume() {
        DownloadPipeline d = Hero.services().resolve(DownloadPipeline.class);
        // With a hash, the download completes within the call; with an empty hash it ends FAILED.
        assertTrue(d.startDownload(component("up-dl-ok", "abc")));
        assertEquals(DownloadPipeline.DownloadState.COMPLETED, d.state("up-dl-ok"));
        assertFalse(d.startDownload(component("up-dl-bad", "")));
        assertEquals(DownloadPipeline.DownloadState.FAILED, d.state("up-dl-bad"));
        d.pauseDownload("up-dl-ok");
        assertEquals(DownloadPipeline.DownloadState.PAUSED, d.state("up-dl-ok"));
        // Resuming returns to DOWNLOADING, not to COMPLETED.
        d.resumeDownload("up-dl-ok");
        assertEquals(DownloadPipeline.DownloadState.DOWNLOADING, d.state("up-dl-ok"));
        // An id that was never downloaded has a null state.
        assertNull(d.state("up-dl-none"));
    }

    @Test
    void installThenRollBackOnce() {
        InstallationEngine e = Hero.services().resolve(InstallationEngine.class);
        assertTrue(e.install(component("up-inst-hud", "abc")));
        assertEquals(InstallationEngine.InstallState.ACTIVE, e.state("up-inst-hud"));
        // Rollback succeeds once, from ACTIVE to ROLLED_BACK. A repeat, or an unknown id, returns
        // false.
        assertTrue(e.rollback("up-inst-hud"));
        assertEquals(InstallationEngine.InstallState.ROLLED_BACK, e.state("up-inst-hud"));
        assertFalse(e.rollback("up-inst-hud"));
        assertFalse(e.rollback("up-inst-none"));
        // A failed install still records a FAILED state for the id.
        assertFalse(e.install(component("up-inst-nohash", null)));
        assertEquals(InstallationEngine.InstallState.FAILED, e.state("up-inst-nohash"));
    }

    @Test
    void storeKeepsAvailableComponentsAndPlans() {
        UpdateStore s = Hero.services().resolve(UpdateStore.class);
        UpdateComponent a = component("up-store-a", "abc");
        s.addComponent(a);
        s.addComponent(component("up-store-b", "def"));
        assertTrue(s.getAvailable().contains(a));
        assertSame(a, s.getComponent("up-store-a"));
        // A new plan starts PENDING, and savePlan stores it under its own id for getPlan.
        UpdatePlan p = new UpdatePlan(List.of(a));
        assertEquals(1048576L, p.totalSize());
        assertEquals(UpdatePlan.UpdatePlanState.PENDING, p.state());
        s.savePlan(p);
        assertSame(p, s.getPlan(p.id()));
        assertNull(s.getPlan("up-no-plan"));
    }
}
