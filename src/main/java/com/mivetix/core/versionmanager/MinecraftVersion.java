package com.mivetix.core.versionmanager;

record MinecraftVersion(String id, String releaseType, String releaseDate, boolean installed, boolean heroCompatible) {}
