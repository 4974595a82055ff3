/*
 * Identity and version data for a single registered mod.
 */
package com.mivetix.core.modcompat;

public record ModInfo(String modId, String name, String version, String loader, String apiVersion) {}
