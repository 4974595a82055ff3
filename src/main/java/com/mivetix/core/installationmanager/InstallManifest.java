/*
 * Version, package and asset names, and total size; DependencyPlanner turns these into steps.
 */
package com.mivetix.core.installationmanager;

import java.util.List;

public record InstallManifest(String version, List<String> packages, List<String> assets, long totalSize) {}
