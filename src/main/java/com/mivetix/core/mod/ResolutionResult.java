/*
 * Outcome of one resolve call: whether all direct dependencies were found, and which ones were.
 */
package com.mivetix.core.mod;

import java.util.List;

public record ResolutionResult(String modId, boolean resolved, List<String> resolvedDependencies) {}
