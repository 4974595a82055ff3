/*
 * Immutable entry for one version change, with its millisecond timestamp and outcome.
 */
package com.mivetix.core.licensing;

public record MigrationRecord(
        String fromVersion,
        String toVersion,
        long migratedAt,
        boolean success
) {}
