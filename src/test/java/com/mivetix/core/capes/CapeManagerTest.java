/*
 * Exercises CapeManager and the registry, renderer, ownership and animation parts it exposes, all
 * reached through one shared instance after a single bootstrap. A cape must be registered before
 * it can be rendered or animated, since unknown ids are refused there. Ownership records one
 * current owner per cape, while a player can list several capes. Diagnostics counters are compared
 * as differences because other tests use the same manager, and cp- prefixed ids keep this class's
 * entries apart.
 */
package com.mivetix.core.capes;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CapeManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CapeManager capes() { return Hero.services().resolve(CapeManager.class); }

    /**
     * Name and texture path come from the id, so cp-reg1 gives the name Cape cp-reg1 and the
     * texture cp-reg1.png; the animated flag decides whether setAnimation takes effect.
     */
    private static CapeRegistry.Cape cape(String id, String type, boolean animated) {
        return new CapeRegistry.Cape(id, "Cape " + id, type, id + ".png", "A", animated);
    }

    @Test
    void capesAreRegisteredOnceAndFoundByType() {
        CapeManager capes = capes();
        var before = capes.diagnostics().generateReport();
        CapeRegistry.Cape founder = cape("cp-reg1", "cp-regtype", true);
        assertTrue(capes.registerCape(founder));
        assertTrue(capes.registerCape(cape("cp-reg2", "cp-regtype", false)));
        // A second registration under an existing id is refused even with a different type, and
        // the stored entry stays the first one.
        assertFalse(capes.registerCape(cape("cp-reg1", "cp-other", false)));
        // A null id and a null cape are both refused without counting, so the registration total
        // grows by exactly 2.
        assertFalse(capes.registerCape(cape(null, "cp-regtype", false)));
        assertFalse(capes.registerCape(null));
        assertEquals(founder, capes.registry().get("cp-reg1"));
        assertEquals(2, capes.registry().findByType("cp-regtype").size());
        assertTrue(capes.registry().all().contains(founder));
        var after = capes.diagnostics().generateReport();
        assertEquals(before.totalRegistrations() + 2, after.totalRegistrations());
        // The per-type count can be an exact 2 because cp-regtype is used only in this test.
        assertEquals(2L, after.registrationsByType().get("cp-regtype"));

        assertTrue(capes.unregisterCape("cp-reg2"));
        assertFalse(capes.unregisterCape("cp-reg2"));
        assertNull(capes.registry().get("cp-reg2"));
    }

    @Test
    void onlyRegisteredCapesAreRendered() {
        CapeManager capes = capes();
        capes.registerCape(cape("cp-render", "cp-basic", false));
        long renders = capes.diagnostics().totalRenders();
        assertTrue(capes.renderCape("cp-render", 5));
        assertTrue(capes.renderer().activeRenders().contains("cp-render"));
        assertFalse(capes.renderCape("cp-unknown", 5));
        assertFalse(capes.renderer().activeRenders().contains("cp-unknown"));
        assertEquals(renders + 1, capes.diagnostics().totalRenders());
        capes.renderer().setVisible("cp-render", true);
        assertTrue(capes.renderer().isVisible("cp-render"));
        assertFalse(capes.renderer().isVisible("cp-unknown"));
    }

    @Test
    void removingACapeFromAFormerOwnerKeepsTheCurrentOwner() {
        CapeManager capes = capes();
        CapeOwnershipManager owners = capes.ownershipManager();
        capes.assignCape("cp-A", "cp-own");
        capes.assignCape("cp-A", "cp-own2");
        assertTrue(owners.hasCape("cp-A", "cp-own"));
        assertEquals(List.of("cp-own", "cp-own2"), owners.getPlayerCapes("cp-A"));
        assertEquals("cp-A", owners.capeOwner("cp-own"));

        // Reassigning cp-own to cp-B makes cp-B its owner while cp-A's list still holds it;
        // removing it from cp-A must then leave cp-B as owner.
        capes.assignCape("cp-B", "cp-own");
        assertTrue(capes.removeCape("cp-A", "cp-own"));
        assertFalse(owners.hasCape("cp-A", "cp-own"));
        assertEquals("cp-B", owners.capeOwner("cp-own"));
        assertTrue(capes.removeCape("cp-B", "cp-own"));
        assertNull(owners.capeOwner("cp-own"));
        assertFalse(capes.removeCape("cp-B", "cp-own"));
        // A null player is refused for removal, and assigning to a null player records no owner.
        assertFalse(capes.removeCape(null, "cp-own2"));
        capes.assignCape(null, "cp-own3");
        assertNull(owners.capeOwner("cp-own3"));
    }

    @Test
    void onlyAnimatedRegisteredCapesGetAnAnimation() {
        CapeManager capes = capes();
        capes.registerCape(cape("cp-anim", "cp-animtype", true));
        capes.registerCape(cape("cp-still", "cp-animtype", false));
        long animations = capes.diagnostics().totalAnimations();
        // Of these three calls only cp-anim is both registered and animated, so just one animation
        // is set and the counter moves by one.
        capes.setAnimation("cp-anim", "wave");
        capes.setAnimation("cp-still", "wave");
        capes.setAnimation("cp-unknown", "wave");
        assertEquals("wave", capes.animationManager().getAnimation("cp-anim"));
        // A newly set animation starts at speed 1.0.
        assertEquals(1.0, capes.animationManager().animationSpeed("cp-anim"));
        assertNull(capes.animationManager().getAnimation("cp-still"));
        assertNull(capes.animationManager().getAnimation("cp-unknown"));
        assertEquals(animations + 1, capes.diagnostics().totalAnimations());
        // A speed set explicitly survives a later change of animation name.
        capes.animationManager().setAnimationSpeed("cp-anim", 2.5);
        capes.setAnimation("cp-anim", "flutter");
        assertEquals(2.5, capes.animationManager().animationSpeed("cp-anim"));
    }
}
