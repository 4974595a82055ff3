/*
 * One pair of conflicting mods, with a readable description.
 */
package com.mivetix.core.instancemanager;

public record ModConflict(String modId, String conflictingModId, String description) {}
