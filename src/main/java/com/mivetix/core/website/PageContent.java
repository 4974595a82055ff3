/*
 * A page's id, title, HTML and metadata. Nulls become empty strings or an empty map.
 */
package com.mivetix.core.website;

import java.util.Map;

public record PageContent(String pageId, String title, String html, Map<String, String> metadata) {

    public PageContent {
        if (pageId == null) pageId = "";
        if (title == null) title = "";
        if (html == null) html = "";
        if (metadata == null) metadata = Map.of();
    }
}
