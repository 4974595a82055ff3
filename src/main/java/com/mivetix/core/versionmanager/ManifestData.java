/*
 * Raw manifest text with its fetch time in epoch milliseconds and its source URL.
 */
package com.mivetix.core.versionmanager;

public record ManifestData(String raw, long downloadedAt, String sourceUrl) {}
