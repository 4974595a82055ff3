/*
 * Immutable value describing one updatable component: its version, dependency ids, integrity hash
 * and restart flag.
 */
package com.mivetix.core.update;

import com.mivetix.core.release.VersionInfo;

import java.util.List;

public record UpdateComponent(
    String id,
    String name,
    VersionInfo version,
    List<String> dependencies,
    String integrityHash,
    boolean requiresRestart
) {}
