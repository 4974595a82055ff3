/*
 * Immutable description of one mod; enabling or disabling replaces the stored instance.
 */
package com.mivetix.core.mod;

public record ModInfo(String id, String name, String version, String loader, String author, String description, boolean enabled) {}
