/*
 * Update availability with version, size in bytes and changelog text.
 */
package com.mivetix.core.ios;

public record IOSUpdateInfo(boolean available, String version, long sizeBytes, String changelog) {}
