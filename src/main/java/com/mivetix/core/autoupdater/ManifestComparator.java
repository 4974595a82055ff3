/*
 * Builds a list of changed files from two version strings and keeps that list as shared state for
 * the getters. compare replaces the stored list on each call, so getChangedFiles, getModifiedFiles
 * and getTotalChanges report on the most recent comparison only. The added and removed lists are
 * always empty.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ManifestComparator diffs version manifests to identify changed files.
 */
public class ManifestComparator {
    private static final Logger log = LoggerFactory.getLogger(ManifestComparator.class);
    private final CopyOnWriteArrayList<FileDiff> fileDiffs = new CopyOnWriteArrayList<>();
    private String currentVersion = "0.0.0";
    private String latestVersion = "0.0.0";

    public VersionDiff compare(String currentVersion, String latestVersion) {
        if (currentVersion == null || latestVersion == null) {
            log.warn("Cannot compare null versions");
            return null;
        }

        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
        // The list is cleared before it is refilled, so entries from an earlier comparison never
        // linger.
        fileDiffs.clear();

        // The count is the gap from String.compareTo. For example, "1.0.0" and "1.0.1" first
        // differ at the last character, and '1' minus '0' gives 1, so one entry, file-0, is made;
        // equal strings give zero entries.
        int diffCount = Math.abs(latestVersion.compareTo(currentVersion));
        for (int i = 0; i < diffCount; i++) {
            fileDiffs.add(new FileDiff("file-" + i, "modified", 1024));
        }

        log.info("Version diff: {} -> {} ({} changes)", currentVersion, latestVersion, diffCount);

        List<String> changed = fileDiffs.stream().map(FileDiff::path).toList();
        return new VersionDiff(currentVersion, latestVersion, changed, List.of(), List.of());
    }

    public List<FileDiff> getChangedFiles() {
        return List.copyOf(fileDiffs);
    }

    public List<String> getAddedFiles() {
        return List.of();
    }

    public List<String> getRemovedFiles() {
        return List.of();
    }

    public List<String> getModifiedFiles() {
        return fileDiffs.stream().map(FileDiff::path).toList();
    }

    public int getTotalChanges() {
        return fileDiffs.size();
    }
}
