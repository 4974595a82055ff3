/*
 * Immutable description of one step: an id, a type and descriptive text.
 */
package com.mivetix.core.installationmanager;

public record Step(
    String id,
    String type,
    String description
) {}
