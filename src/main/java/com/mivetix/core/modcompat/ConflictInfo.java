/*
 * A single conflict, naming the affected mod and a suggested remedy.
 */
package com.mivetix.core.modcompat;

public record ConflictInfo(ConflictCategory category, ConflictSeverity severity,
                            String description, String affectedMod, String recommendation) {}
