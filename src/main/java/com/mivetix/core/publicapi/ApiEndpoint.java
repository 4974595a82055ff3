/*
 * Describes one API operation: HTTP method, path, version, deprecation flag and the scopes it
 * requires.
 */
package com.mivetix.core.publicapi;

import java.util.List;

public record ApiEndpoint(String method, String path, String description,
                          String version, boolean deprecated,
                          List<String> requiredScopes) {}
