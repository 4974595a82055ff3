/*
 * Immutable result of one asset check: path, pass flag, checksum and message.
 */
package com.mivetix.core.migrationtools;

public record VerificationResult(
    String assetPath,
    boolean passed,
    String checksum,
    String message
) {}
