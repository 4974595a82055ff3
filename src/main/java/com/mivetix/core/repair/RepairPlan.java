/*
 * Immutable repair plan: target component, ordered steps, estimated milliseconds, restart flag.
 */
package com.mivetix.core.repair;

import java.util.List;

public record RepairPlan(String component, List<RepairStep> steps, long estimatedDurationMs, boolean requiresRestart) {}
