/*
 * Immutable record holding one compatibility verdict for a mod id, version string and loader.
 */
package com.mivetix.core.mod;

public record CompatibilityCheck(String modId, String mcVersion, boolean compatible, String loader) {}
