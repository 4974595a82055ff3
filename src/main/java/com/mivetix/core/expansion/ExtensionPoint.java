/*
 * One registered extension point, with its generated id and registration time.
 */
package com.mivetix.core.expansion;

public record ExtensionPoint(
    String extensionId,
    String name,
    String description,
    String version,
    boolean deprecated,
    long registeredAt
) {}
