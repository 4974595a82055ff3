/*
 * One update-check entry; checkedAt holds epoch milliseconds set by UpdateManager.
 */
package com.mivetix.core.mod;

public record UpdateInfo(String modId, String currentVersion, String latestVersion, boolean available, long checkedAt) {}
