/*
 * One catalog entry: version id, release type, release date, installed flag and compatibility
 * flag.
 */
package com.mivetix.core.versionmanager;

public record MinecraftVersion(String id, String releaseType, String releaseDate, boolean installed, boolean heroCompatible) {}
