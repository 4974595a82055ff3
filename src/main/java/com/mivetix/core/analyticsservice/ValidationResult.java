/*
 * Validation outcome whose error list is never null and cannot be modified.
 */
package com.mivetix.core.analyticsservice;

import java.util.List;

public record ValidationResult(boolean valid, List<String> errors) {
    public ValidationResult {
        errors = errors == null ? List.of() : List.copyOf(errors);
    }
}
