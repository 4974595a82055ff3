package com.mivetix.core.backuprestore;

/**
 * Configuration for backup retention.
 */
public record RetentionPolicy(int maxBackups, long maxAgeMs) {}
