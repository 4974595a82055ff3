/*
 * Immutable repair step: id, description, action name, destructive flag.
 */
package com.mivetix.core.repair;

public record RepairStep(String id, String description, String action, boolean destructive) {}
