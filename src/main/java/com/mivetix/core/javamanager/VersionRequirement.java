/*
 * Carries the mcVersion, loader, required and recommended Java versions and a compatibility flag,
 * as built by VersionResolver.resolve.
 */
package com.mivetix.core.javamanager;

public record VersionRequirement(String mcVersion, String loader, String requiredJava, String recommendedJava, boolean compatible) {}
