/*
 * Immutable counts comparing a component's files and hashes against its manifest.
 */
package com.mivetix.core.repair;

public record ManifestComparison(String component, int expectedFiles, int presentFiles, int matchingHashes, int mismatchedHashes) {}
