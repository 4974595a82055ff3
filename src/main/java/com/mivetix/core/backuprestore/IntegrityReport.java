/*
 * Result of one integrity check, holding the computed hash and when it ran.
 */
package com.mivetix.core.backuprestore;

public record IntegrityReport(
        boolean valid,
        String computedHash,
        long verifiedAt
) {}
