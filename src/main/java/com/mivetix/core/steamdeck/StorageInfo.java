/*
 * Storage figures in bytes: total capacity, free space and medium type.
 */
package com.mivetix.core.steamdeck;

public record StorageInfo(long total, long free, String type) {}
