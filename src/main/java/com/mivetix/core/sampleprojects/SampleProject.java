/*
 * Immutable sample project whose constructor turns null strings into empty ones, a null tag list
 * into an empty list and a null level into "beginner", so readers can call methods on these fields
 * without null checks.
 */
package com.mivetix.core.sampleprojects;

import java.util.List;

public record SampleProject(
    String id,
    String name,
    String description,
    String level,
    String sdkVersion,
    String category,
    List<String> tags,
    String author,
    boolean validated,
    long updatedAt
) {
    public SampleProject {
        if (id == null) id = "";
        if (name == null) name = "";
        if (description == null) description = "";
        if (level == null) level = "beginner";
        if (sdkVersion == null) sdkVersion = "";
        if (category == null) category = "";
        if (tags == null) tags = List.of();
        if (author == null) author = "";
    }
}
