/*
 * Update check result: whether an update is available, the latest version, and its download
 * location.
 */
package com.mivetix.core.launcher;

public record UpdateStatus(
    boolean available,
    String latestVersion,
    String downloadUrl
) {}
