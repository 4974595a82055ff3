/*
 * Intact flag, list of missing files and total size in bytes.
 */
package com.mivetix.core.javamanager;

import java.util.List;

public record InstallationStatus(boolean intact, List<String> missingFiles, long totalSizeBytes) {}
