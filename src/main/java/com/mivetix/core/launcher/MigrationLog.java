/*
 * One migration or rollback entry: versions, epoch-millisecond timestamp, and success flag.
 */
package com.mivetix.core.launcher;

public record MigrationLog(
    String fromVersion,
    String toVersion,
    long timestamp,
    boolean success
) {}
