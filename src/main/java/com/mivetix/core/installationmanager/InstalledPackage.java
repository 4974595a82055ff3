/*
 * Immutable entry for one installed package, keyed by a generated id and stamped with its install
 * time.
 */
package com.mivetix.core.installationmanager;

public record InstalledPackage(
    String id,
    String name,
    String version,
    String destination,
    long installedAt
) {}
