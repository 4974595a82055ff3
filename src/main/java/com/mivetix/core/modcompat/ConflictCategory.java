/*
 * Kinds of mod conflict that a reported ConflictInfo can be filed under.
 */
package com.mivetix.core.modcompat;

public enum ConflictCategory { RENDERING, KEYBIND, UI_OVERLAP, RESOURCE_REPLACEMENT, NETWORKING, DATA_FORMAT, LIFECYCLE }
