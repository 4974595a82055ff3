/*
 * One pair of conflicting resource packs, with a description.
 */
package com.mivetix.core.instancemanager;

public record PackConflict(String packId, String conflictingPackId, String description) {}
