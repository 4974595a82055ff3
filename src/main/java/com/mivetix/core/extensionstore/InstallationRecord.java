/*
 * One user's installation of one extension, with the version captured at install time.
 */
package com.mivetix.core.extensionstore;

public record InstallationRecord(
        String userId,
        String extensionId,
        String version,
        long installedAt
) {
    /**
     * Null text fields become empty strings.
     */
    public InstallationRecord {
        if (userId == null) userId = "";
        if (extensionId == null) extensionId = "";
        if (version == null) version = "";
    }
}
