/*
 * Immutable outcome of a validation: the verdict, the reason text and a millisecond timestamp.
 */
package com.mivetix.core.licensing;

public record ValidationResult(
        boolean valid,
        String reason,
        long validatedAt
) {}
