/*
 * Outcome of AssetInstaller.installAssets: a success flag, the installed count and a message.
 */
package com.mivetix.core.installationmanager;

public record AssetResult(boolean success, int installedCount, String message) {}
