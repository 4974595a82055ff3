package com.mivetix.api.version;

/** The app-wide container of the game's versions. */
public interface VersionContainer {}
