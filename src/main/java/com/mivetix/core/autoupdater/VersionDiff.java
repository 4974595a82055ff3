/*
 * Describes how two versions differ, as lists of changed, added and removed file names.
 */
package com.mivetix.core.autoupdater;

import java.util.List;

public record VersionDiff(
        String currentVersion,
        String latestVersion,
        List<String> changedFiles,
        List<String> addedFiles,
        List<String> removedFiles
) {}
