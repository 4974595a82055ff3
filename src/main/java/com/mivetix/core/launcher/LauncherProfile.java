/*
 * Launcher profile: id, display name, game version, loader, RAM in MB, Java path.
 */
package com.mivetix.core.launcher;

public record LauncherProfile(
    String id,
    String name,
    String mcVersion,
    String loader,
    int ramMB,
    String javaPath
) {}
