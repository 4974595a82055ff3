/*
 * Bundles the three conflict lists found for one instance.
 */
package com.mivetix.core.instancemanager;

import java.util.List;

public record ConflictReport(List<ModConflict> modConflicts, List<ShaderConflict> shaderConflicts, List<PackConflict> packConflicts) {}
