/*
 * Conflict levels; only CRITICAL blocks launch or fails isCompatible.
 */
package com.mivetix.core.modcompat;

public enum ConflictSeverity { INFO, WARNING, CRITICAL }
