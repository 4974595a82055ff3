/*
 * Binds one action id to a set of key codes, a required modifier combination and an input context.
 * matches accepts any of the listed keys and then tests the modifier mask, where bit 1 is shift, 2
 * is control, 4 is alt and 8 is super.
 */
package com.mivetix.core.input;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Supports key remapping and rebinding.
 */
public class KeyBinding {
    private final String actionId;
    private final List<Integer> keys = new CopyOnWriteArrayList<>();
    private ModifierKey modifiers = ModifierKey.NONE;
    private InputContext context = InputContext.GLOBAL;

    public KeyBinding(String actionId) {
        this.actionId = actionId;
    }

    public String actionId()             { return actionId; }
    public ModifierKey modifiers()       { return modifiers; }
    public InputContext context()        { return context; }

    public void addKey(int keyCode)      { keys.add(keyCode); }
    /**
     * Integer.valueOf makes List.remove delete by value instead of treating the key code as an
     * index.
     */
    public void removeKey(int keyCode)   { keys.remove(Integer.valueOf(keyCode)); }
    public List<Integer> keys()           { return List.copyOf(keys); }

    public void setModifiers(ModifierKey m) { this.modifiers = m; }
    public void setContext(InputContext c)  { this.context = c; }

    public boolean matches(int keyCode, int modifierMask) {
        if (!keys.contains(keyCode)) return false;
        return matchModifiers(modifierMask);
    }

    private boolean matchModifiers(int mask) {
        return switch (modifiers) {
            // Single-modifier cases test only their own bit, so extra modifiers are tolerated. For
            // example, CONTROL matches mask 3, while NONE matches only mask 0.
            case NONE -> mask == 0;
            case SHIFT -> (mask & 1) != 0;
            case CONTROL -> (mask & 2) != 0;
            case ALT -> (mask & 4) != 0;
            case SUPER -> (mask & 8) != 0;
            case SHIFT_CONTROL -> (mask & 3) == 3;
            case SHIFT_ALT -> (mask & 5) == 5;
            case CONTROL_ALT -> (mask & 6) == 6;
            case SHIFT_CONTROL_ALT -> (mask & 7) == 7;
        };
    }
}
