/*
 * Update check result: availability, version string, size and changelog text.
 */
package com.mivetix.core.steamdeck;

public record UpdatePayload(boolean available, String version, long size, String changelog) {}
