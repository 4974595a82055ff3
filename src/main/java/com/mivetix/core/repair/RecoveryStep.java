/*
 * Immutable wizard step: id, description, choices, zero-based position and step count.
 */
package com.mivetix.core.repair;

import java.util.List;

public record RecoveryStep(String id, String description, List<String> options, int stepNumber, int totalSteps) {}
