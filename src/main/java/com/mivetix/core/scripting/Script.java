/*
 * Immutable script metadata and source, with its declared permission names.
 */
package com.mivetix.core.scripting;

import java.util.List;

public record Script(String id, String name, String version, String category,
                     String source, List<String> declaredPermissions, String author) {}
