package com.mivetix.core.mod;

public record Conflict(String modId, String conflictingModId, String description, String type) {}
