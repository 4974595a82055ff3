/*
 * Tests the cosmetic catalogue and per-user state through the shared CosmeticManager. It covers
 * registry lookups by type, rarity and search text, unlocking and equipping for one user without
 * leaking to another, and the preview and report counters. Ids carry a cos-test prefix because the
 * registry is shared with other tests.
 */
package com.mivetix.core.cosmetics;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CosmeticManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CosmeticManager cm() { return Hero.services().resolve(CosmeticManager.class); }

    /**
     * Registers a cosmetic whose model path is built from its id, with both trailing flags false,
     * and returns it so tests can compare against it.
     */
    private static Cosmetic add(String id, String name, String type, String rarity) {
        Cosmetic c = new Cosmetic(id, name, type, rarity, "/m/" + id, false, false);
        cm().getRegistry().register(c);
        return c;
    }

    @Test
    void catalogueListsBySearchTypeAndRarity() {
        Cosmetic hat = add("cos-test-hat", "Cos Test Top Hat", "cos-test-hat-type", "cos-test-rare");
        Cosmetic cape = add("cos-test-cape", "Cos Test Cape", "cos-test-cape-type", "cos-test-rare");
        assertEquals(List.of(hat), cm().getRegistry().listByType("cos-test-hat-type"));
        assertEquals(2, cm().getRegistry().listByRarity("cos-test-rare").size());
        // Search ignores case and matches part of the name, so the upper-case text finds only the
        // cape.
        assertEquals(List.of(cape), cm().getRegistry().search("TEST CAPE"));
        assertTrue(cm().getRegistry().listAll().containsAll(List.of(hat, cape)));
    }

    @Test
    void unlocksAndEquipsBelongToOneUser() {
        add("cos-test-crown", "Crown", "hat", "epic");
        // Unlocking an id that was never registered is refused with false.
        assertFalse(cm().unlockCosmetic("cos-test-A", "cos-test-none"));
        assertTrue(cm().unlockCosmetic("cos-test-A", "cos-test-crown"));
        cm().equipCosmetic("cos-test-A", "cos-test-crown");
        // User C equips without unlocking, and "cos-test-none" is unknown. Both calls are ignored,
        // so only A's crown counts and C has nothing equipped or available.
        cm().equipCosmetic("cos-test-C", "cos-test-crown");
        cm().equipCosmetic("cos-test-A", "cos-test-none");
        assertEquals(List.of("cos-test-crown"), cm().getEquippedCosmetics("cos-test-A").stream().map(Cosmetic::id).toList());
        assertEquals(List.of(), cm().getEquippedCosmetics("cos-test-C"));
        assertEquals(List.of("cos-test-crown"), cm().getAvailableCosmetics("cos-test-A").stream().map(Cosmetic::id).toList());
        assertEquals(List.of(), cm().getAvailableCosmetics("cos-test-C"));
        cm().unequipCosmetic("cos-test-A", "cos-test-crown");
        assertEquals(List.of(), cm().getEquippedCosmetics("cos-test-A"));
    }

    @Test
    void previewAndReport() {
        add("cos-test-wings", "Wings", "back", "rare");
        CosmeticReport before = cm().getDiagnostics().generateReport();
        // A known id gets a preview with a fixed 256 by 256 size and a path built from the id. An
        // unknown id gets null.
        assertEquals(new PreviewData("cos-test-wings", "/preview/cos-test-wings.png", 256, 256, 102400), cm().previewCosmetic("cos-test-wings"));
        assertNull(cm().previewCosmetic("cos-test-none"));
        cm().unlockCosmetic("cos-test-B", "cos-test-wings");
        cm().equipCosmetic("cos-test-B", "cos-test-wings");
        CosmeticReport r = cm().getDiagnostics().generateReport();
        // Each counter is compared with its own earlier value, so the check holds no matter what
        // other tests have added.
        assertEquals(before.totalPreviews() + 1, r.totalPreviews());
        assertEquals(before.totalUnlocked() + 1, r.totalUnlocked());
        assertEquals(before.totalEquipped() + 1, r.totalEquipped());
    }
}
