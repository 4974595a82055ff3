/*
 * Immutable description of a published extension, keyed by id in the registry, whose version is
 * later copied into installation records and compared during update checks.
 */
package com.mivetix.core.extensionstore;

import java.util.List;

public record Extension(
        String id,
        String name,
        String description,
        String publisherId,
        String category,
        String version,
        String sdkVersion,
        List<String> permissions,
        long publishedAt
) {
    /**
     * Null text fields become empty strings, a null version becomes "1.0.0" and null permissions
     * an empty list, so callers can dereference every field.
     */
    public Extension {
        if (id == null) id = "";
        if (name == null) name = "";
        if (description == null) description = "";
        if (publisherId == null) publisherId = "";
        if (category == null) category = "";
        if (version == null) version = "1.0.0";
        if (sdkVersion == null) sdkVersion = "";
        if (permissions == null) permissions = List.of();
    }
}
