package com.mivetix.core.instancemanager;

record ModConflict(String modId, String conflictingModId, String description) {}
