/*
 * Outcome of one validation run; the constructor turns a null id or version into an empty string
 * and null errors into an empty list.
 */
package com.mivetix.core.sampleprojects;

import java.util.List;

public record ValidationResult(
    String projectId,
    boolean passed,
    String sdkVersion,
    List<String> errors,
    long validatedAt
) {
    public ValidationResult {
        if (projectId == null) projectId = "";
        if (sdkVersion == null) sdkVersion = "";
        if (errors == null) errors = List.of();
    }
}
