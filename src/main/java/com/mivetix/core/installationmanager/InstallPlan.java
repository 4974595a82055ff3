/*
 * Produced by DependencyPlanner; DownloadCoordinator divides estimatedSize across its packages and
 * assets.
 */
package com.mivetix.core.installationmanager;

import java.util.List;

public record InstallPlan(String manifestUrl, List<String> packages, List<String> assets, long estimatedSize, List<String> steps) {}
