/*
 * Modifier combinations a KeyBinding can require; matchModifiers maps each one to mask bits.
 */
package com.mivetix.core.input;

public enum ModifierKey {
    NONE, SHIFT, CONTROL, ALT, SUPER, SHIFT_CONTROL, SHIFT_ALT, CONTROL_ALT, SHIFT_CONTROL_ALT
}
