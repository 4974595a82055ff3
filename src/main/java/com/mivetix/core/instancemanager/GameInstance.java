/*
 * Immutable game instance; its times are epoch milliseconds and its size is in bytes.
 */
package com.mivetix.core.instancemanager;

public record GameInstance(String id, String name, String mcVersion, String loader, String heroProfileId, long createdAt, long updatedAt, long sizeBytes) {}
