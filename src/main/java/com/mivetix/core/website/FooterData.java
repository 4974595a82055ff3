package com.mivetix.core.website;

import java.util.List;
import java.util.Map;

public record FooterData(String copyright, List<NavItem> links, Map<String, String> socialLinks) {

    public FooterData {
        if (copyright == null) copyright = "";
        if (links == null) links = List.of();
        if (socialLinks == null) socialLinks = Map.of();
    }
}
