package com.mivetix.core.instancemanager;

record PackConflict(String packId, String conflictingPackId, String description) {}
