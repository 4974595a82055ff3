/*
 * Immutable outcome of an installation check, with lists of missing and damaged file names.
 */
package com.mivetix.core.versionmanager;

import java.util.List;

public record InstallStatus(boolean installed, boolean intact, List<String> missingFiles, List<String> damagedFiles) {}
