/*
 * Checks that the shared capability registry finds entries by id, namespace and type tag. A second
 * registration under an existing id must throw and leave the first entry untouched. Test ids use a
 * captest prefix and are unregistered at the end, so the shared registry no longer holds them
 * afterwards.
 */
package com.mivetix.core.capability;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CapabilityRegistryTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Builds a minimal capability whose display name equals its id. The tag strings fill the list
     * that getByType is expected to match, so the lower-case world_analysis tag must turn up under
     * CapabilityType.WORLD_ANALYSIS.
     */
    private static CapabilityInfo info(String id, String ns, String... tags) {
        return new CapabilityInfo(id, ns, id, "", "test", "1", "1.0.0", "stable",
                List.of(), List.of(), List.of(), List.of(tags), List.of(), List.of());
    }

    @Test
    void catalogueFindsByIdNamespaceAndTypeAndRefusesDuplicates() {
        CapabilityRegistry reg = Hero.services().resolve(CapabilityRegistry.class);
        reg.register(info("captest.fps", "captest-hud", "ui"));
        reg.register(info("captest.scan", "captest-world", "world_analysis", "ai"));

        assertTrue(reg.has("captest.fps"));
        assertEquals("captest-hud", reg.get("captest.fps").namespace());
        assertEquals(List.of("captest.scan"), reg.getByNamespace("captest-world").stream().map(CapabilityInfo::capabilityId).toList());
        assertTrue(reg.getByType(CapabilityType.WORLD_ANALYSIS).stream().anyMatch(c -> c.capabilityId().equals("captest.scan")));
        assertTrue(reg.getByType(CapabilityType.UI).stream().noneMatch(c -> c.capabilityId().equals("captest.scan")));

        // The failed duplicate carries a different namespace, and the lookup after it proves the
        // original namespace was kept.
        IllegalStateException dup = assertThrows(IllegalStateException.class, () -> reg.register(info("captest.fps", "x")));
        assertEquals("Capability already registered: captest.fps", dup.getMessage());
        assertEquals("captest-hud", reg.get("captest.fps").namespace());

        reg.unregister("captest.fps");
        reg.unregister("captest.scan");
        assertFalse(reg.has("captest.fps"));
    }
}
