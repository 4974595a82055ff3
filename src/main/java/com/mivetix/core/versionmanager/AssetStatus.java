/*
 * Immutable result of an asset check: completeness flag, asset counts and total size.
 */
package com.mivetix.core.versionmanager;

public record AssetStatus(boolean complete, int totalAssets, int presentAssets, long totalSize) {}
