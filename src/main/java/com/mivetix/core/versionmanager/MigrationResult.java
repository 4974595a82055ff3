/*
 * Immutable outcome of one migration attempt: success flag, both version ids and a message.
 */
package com.mivetix.core.versionmanager;

public record MigrationResult(boolean success, String fromVersion, String toVersion, String message) {}
