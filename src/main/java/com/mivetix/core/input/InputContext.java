package com.mivetix.core.input;

/**
 * Contexts in which a key binding can be active.
 */
public enum InputContext {
    GLOBAL, GAMEPLAY, HUD_EDITOR, TEXT_ENTRY, DIALOG, MENU, DEVELOPER_TOOLS
}
