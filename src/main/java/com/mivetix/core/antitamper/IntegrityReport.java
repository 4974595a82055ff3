/*
 * Outcome of one integrity run: target, intact flag, file counts and elapsed milliseconds.
 */
package com.mivetix.core.antitamper;

public record IntegrityReport(
        String target,
        boolean intact,
        int totalFiles,
        int verifiedFiles,
        int failedFiles,
        long durationMs
) {}
