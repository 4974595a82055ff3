/*
 * Result of one verification: the flag, the path checked, the computed hash and a message.
 */
package com.mivetix.core.installationmanager;

public record VerificationOutcome(
    boolean valid,
    String filePath,
    String computedHash,
    String message
) {}
