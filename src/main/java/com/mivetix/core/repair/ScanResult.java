/*
 * Counts of scanned, corrupted and missing files under a path, with the scan duration.
 */
package com.mivetix.core.repair;

public record ScanResult(String basePath, int totalFiles, int corruptedFiles,
                             int missingFiles, long durationMs) {}
