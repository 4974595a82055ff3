/*
 * Operating system name, version, architecture, and whether it counts as supported.
 */
package com.mivetix.core.launcher;

public record OsInfo(
    String osName,
    String osVersion,
    String arch,
    boolean supported
) {}
