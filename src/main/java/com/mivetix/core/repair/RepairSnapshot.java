/*
 * Immutable snapshot descriptor: id, component, creation time and size in bytes.
 */
package com.mivetix.core.repair;

public record RepairSnapshot(String id, String component, long createdAt, long sizeBytes) {}
