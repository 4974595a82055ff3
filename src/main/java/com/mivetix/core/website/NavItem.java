/*
 * Navigation entry that may nest child entries. Null fields become empty strings and null children
 * become an empty list.
 */
package com.mivetix.core.website;

import java.util.List;

public record NavItem(String label, String path, String icon, List<NavItem> children) {

    public NavItem {
        if (label == null) label = "";
        if (path == null) path = "";
        if (icon == null) icon = "";
        if (children == null) children = List.of();
    }
}
