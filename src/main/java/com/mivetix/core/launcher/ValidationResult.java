/*
 * Check outcome from ValidationManager; validateAll treats only status "ok" as passing.
 */
package com.mivetix.core.launcher;

public record ValidationResult(
    String status,
    String message
) {}
