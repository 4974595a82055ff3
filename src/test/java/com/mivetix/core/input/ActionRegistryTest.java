/*
 * Tests how ActionRegistry resolves an InputAction from a key, a modifier mask and an
 * InputContext, and how KeyBinding.matches applies modifier rules on its own. binding builds a
 * KeyBinding with one key, one ModifierKey and one context. The registry test registers and binds
 * actions, resolves key presses, then removes the binding and unregisters both actions at the end.
 */
package com.mivetix.core.input;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ActionRegistryTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static KeyBinding binding(String action, int key, ModifierKey mods, InputContext ctx) {
        KeyBinding b = new KeyBinding(action);
        b.addKey(key);
        b.setModifiers(mods);
        b.setContext(ctx);
        return b;
    }

    @Test
    void resolvesBoundKeysByModifierAndContextAndKeepsTheFirstRegistration() {
        ActionRegistry reg = Hero.services().resolve(ActionRegistry.class);
        InputAction save = new InputAction("inputtest.save", "Save", "inputtest-file");
        reg.register(save);
        // Registering a second action with an existing id is ignored, and the first registration
        // stays.
        reg.register(new InputAction("inputtest.save", "Other", "other"));
        reg.register(new InputAction("inputtest.zoom", "Zoom", "inputtest-view"));
        assertEquals("Save", reg.getAction("inputtest.save").displayName());

        KeyBinding ctrlS = binding("inputtest.save", 9083, ModifierKey.CONTROL, InputContext.GLOBAL);
        reg.addBinding("inputtest.save", ctrlS);
        reg.addBinding("inputtest.zoom", binding("inputtest.zoom", 9090, ModifierKey.NONE, InputContext.GAMEPLAY));
        // A GLOBAL binding resolves in the GAMEPLAY context, and mask 2 satisfies CONTROL.
        assertEquals(save, reg.resolve(9083, 2, InputContext.GAMEPLAY));
        // Mask 0 lacks the CONTROL bit, so nothing resolves.
        assertNull(reg.resolve(9083, 0, InputContext.GAMEPLAY));
        assertEquals("inputtest.zoom", reg.resolve(9090, 0, InputContext.GAMEPLAY).id());
        // A GAMEPLAY binding does not resolve in the MENU context.
        assertNull(reg.resolve(9090, 0, InputContext.MENU));
        assertEquals(List.of(save), reg.getActionsByCategory("inputtest-file"));

        reg.removeBinding("inputtest.save", ctrlS);
        assertTrue(reg.getBindings("inputtest.save").isEmpty());
        // Once the binding is removed, the same press resolves to nothing.
        assertNull(reg.resolve(9083, 2, InputContext.GAMEPLAY));
        reg.unregister("inputtest.save");
        reg.unregister("inputtest.zoom");
    }

    @Test
    void combinedAndSuperModifiersNeedAllTheirBits() {
        KeyBinding ctrlShift = binding("x", 83, ModifierKey.SHIFT_CONTROL, InputContext.GLOBAL);
        // SHIFT_CONTROL needs mask 3: the CONTROL bit 2 alone fails. Mask 7 still matches, so
        // extra held bits are allowed.
        assertFalse(ctrlShift.matches(83, 0));
        assertFalse(ctrlShift.matches(83, 2));
        assertTrue(ctrlShift.matches(83, 3));
        assertTrue(ctrlShift.matches(83, 7));
        assertFalse(binding("x", 83, ModifierKey.SUPER, InputContext.GLOBAL).matches(83, 0));
        // SUPER matches only when bit 8 is present.
        assertTrue(binding("x", 83, ModifierKey.SUPER, InputContext.GLOBAL).matches(83, 8));
        // CONTROL_ALT matches mask 6, while SHIFT_CONTROL_ALT needs one more bit than 6 holds.
        assertFalse(binding("x", 83, ModifierKey.SHIFT_CONTROL_ALT, InputContext.GLOBAL).matches(83, 6));
        assertTrue(binding("x", 83, ModifierKey.CONTROL_ALT, InputContext.GLOBAL).matches(83, 6));
        // SHIFT_ALT needs more than mask 4.
        assertFalse(binding("x", 83, ModifierKey.SHIFT_ALT, InputContext.GLOBAL).matches(83, 4));
        // NONE does not match while a modifier bit is held.
        assertFalse(binding("x", 83, ModifierKey.NONE, InputContext.GLOBAL).matches(83, 1));
    }
}
