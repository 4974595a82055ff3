/*
 * Snapshot of module counts, names and dependency lists taken from ArchitectureValidator.
 */
package com.mivetix.core.expansion;

import java.util.List;
import java.util.Map;

public record ArchitectureReport(
    int totalModules,
    int validatedModules,
    int failedModules,
    List<String> moduleNames,
    Map<String, List<String>> dependencies
) {}
