package com.mivetix.core.expansion;

import java.util.List;

/**
 * Outcome of one module check, with its error messages and check time.
 */
public record ValidationResult(
    String moduleName,
    boolean valid,
    List<String> errors,
    long validatedAt
) {}
