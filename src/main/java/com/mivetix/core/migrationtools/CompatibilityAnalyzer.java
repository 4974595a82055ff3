/*
 * Checks whether a migration source can move between two versions and collects the findings into a
 * CompatibilityReport. The analyze method treats a null version or a blank path as an error that
 * clears the compatible flag, while a version difference is only a warning. The separate check
 * methods return warning lists without building a report. Warnings added through addWarning build
 * up in the instance and are appended to every later report, since nothing clears them.
 */
package com.mivetix.core.migrationtools;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class CompatibilityAnalyzer {

    private static final Logger log = LoggerFactory.getLogger(CompatibilityAnalyzer.class);

    /**
     * Instance-wide warnings; each analyze call copies all of them into its report, so the same
     * entries repeat across reports.
     */
    private final List<String> warnings = new ArrayList<>();

    public CompatibilityReport analyze(String sourcePath, String sourceVersion, String targetVersion) {
        List<String> errors = new ArrayList<>();
        List<String> warns = new ArrayList<>();
        // Starts true and only ever flips to false; any one of the three error checks is enough to
        // clear it.
        boolean compatible = true;

        if (sourceVersion == null) {
            errors.add("Source version is unknown");
            compatible = false;
        }
        if (targetVersion == null) {
            errors.add("Target version is unknown");
            compatible = false;
        }
        // Mismatch is tested only when both versions are known, so a null version yields an error
        // but never this warning; for example "1.0" against "2.0" gives compatible=true with one
        // warning.
        if (sourceVersion != null && targetVersion != null && !sourceVersion.equals(targetVersion)) {
            warns.add("Version mismatch detected");
        }
        if (sourcePath == null || sourcePath.isBlank()) {
            errors.add("Source path is invalid");
            compatible = false;
        }

        warns.addAll(warnings);

        return new CompatibilityReport(compatible, sourceVersion, targetVersion, warns, errors);
    }

    public List<String> checkVersionCompatibility(String sourceVersion, String targetVersion) {
        List<String> warns = new ArrayList<>();
        if (sourceVersion != null && targetVersion != null && !sourceVersion.equals(targetVersion)) {
            warns.add("Version " + sourceVersion + " is not compatible with " + targetVersion);
        }
        return warns;
    }

    public List<String> checkPlatformCompatibility(String sourcePlatform, String targetPlatform) {
        List<String> warns = new ArrayList<>();
        if (sourcePlatform != null && targetPlatform != null && !sourcePlatform.equals(targetPlatform)) {
            warns.add("Platform " + sourcePlatform + " differs from " + targetPlatform);
        }
        return warns;
    }

    /**
     * Each source plugin missing from the target gives one warning, duplicates included; plugins
     * only in the target are ignored, and a null list on either side yields an empty list.
     */
    public List<String> checkPluginCompatibility(List<String> sourcePlugins, List<String> targetPlugins) {
        List<String> warns = new ArrayList<>();
        if (sourcePlugins != null && targetPlugins != null) {
            for (String plugin : sourcePlugins) {
                if (!targetPlugins.contains(plugin)) {
                    warns.add("Plugin " + plugin + " not found in target");
                }
            }
        }
        return warns;
    }

    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public List<String> getWarnings() {
        return List.copyOf(warnings);
    }
}
