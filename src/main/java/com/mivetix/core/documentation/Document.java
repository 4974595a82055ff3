/*
 * Immutable document value carrying content, product and version targeting, tags, a status string
 * and an update timestamp; its constructor fills in defaults for null fields.
 */
package com.mivetix.core.documentation;

import java.util.List;

/** A single documentation document. */
public record Document(
        String id,
        String title,
        String content,
        String product,
        String version,
        String audience,
        List<String> tags,
        String locale,
        String status,
        String owner,
        long updatedAt
) {
    /**
     * Nulls become empty strings except locale, which becomes "en", and status, which becomes
     * "draft"; null tags become an empty immutable list.
     */
    public Document {
        if (id == null) id = "";
        if (title == null) title = "";
        if (content == null) content = "";
        if (product == null) product = "";
        if (version == null) version = "";
        if (audience == null) audience = "";
        if (tags == null) tags = List.of();
        if (locale == null) locale = "en";
        if (status == null) status = "draft";
        if (owner == null) owner = "";
    }
}
