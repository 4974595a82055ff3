package com.mivetix.core.publicapi;

/**
 * One API version: its name, the base path it owns, a deprecation flag and date text.
 */
public record VersionInfo(String version, String basePath,
                                      boolean deprecated, String deprecationDate) {}
