/*
 * Immutable view of the download page: latest version, entries and notes link, with nulls replaced
 * by empty values.
 */
package com.mivetix.core.website;

import java.util.List;

public record DownloadCenterData(String latestVersion, List<DownloadEntry> downloads, String releaseNotesUrl) {

    public DownloadCenterData {
        if (latestVersion == null) latestVersion = "";
        if (downloads == null) downloads = List.of();
        if (releaseNotesUrl == null) releaseNotesUrl = "";
    }
}
