/*
 * Holds a verification outcome: a validity flag, the computed hash and a long verifiedAt value.
 */
package com.mivetix.core.javamanager;

public record VerificationResult(boolean valid, String computedHash, long verifiedAt) {}
