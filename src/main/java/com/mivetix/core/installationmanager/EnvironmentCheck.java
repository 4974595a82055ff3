/*
 * Result of an environment check: a pass flag, OS, free disk, available RAM and warnings.
 */
package com.mivetix.core.installationmanager;

import java.util.List;

public record EnvironmentCheck(boolean pass, String os, long freeDiskMB, long availableRAMMB, List<String> warnings) {}
