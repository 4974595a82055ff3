package com.mivetix.core.publicapi;

/**
 * Registry record that pairs a method and path with their endpoint, current deprecation flag and
 * optional migration guide.
 */
public record ResolvedEndpoint(String method, String path,
                                           ApiEndpoint endpoint,
                                           boolean deprecated,
                                           String migrationGuide) {}
