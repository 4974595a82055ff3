/*
 * Immutable result of a compatibility check: overall flag, both versions, warnings and errors.
 */
package com.mivetix.core.migrationtools;

import java.util.List;

public record CompatibilityReport(
    boolean compatible,
    String sourceVersion,
    String targetVersion,
    List<String> warnings,
    List<String> errors
) {}
