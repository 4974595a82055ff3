/*
 * Result of comparing an installed version against the registry version at a given time.
 */
package com.mivetix.core.extensionstore;

public record UpdateInfo(
        String extensionId,
        String currentVersion,
        String latestVersion,
        boolean available,
        long checkedAt
) {
    /**
     * Null text fields become empty strings, so version comparisons never see null.
     */
    public UpdateInfo {
        if (extensionId == null) extensionId = "";
        if (currentVersion == null) currentVersion = "";
        if (latestVersion == null) latestVersion = "";
    }
}
