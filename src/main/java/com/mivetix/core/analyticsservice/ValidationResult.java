package com.mivetix.core.analyticsservice;

import java.util.List;

/** Outcome of checking an event against its schema: valid, or the list of problems found. */
public record ValidationResult(boolean valid, List<String> errors) {
    public ValidationResult {
        errors = errors == null ? List.of() : List.copyOf(errors);
    }
}
