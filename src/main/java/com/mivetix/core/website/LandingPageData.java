/*
 * Landing page contents: hero title and subtitle, feature and platform lists, and a download link.
 * The compact constructor replaces every null with an empty string or an empty list.
 */
package com.mivetix.core.website;

import java.util.List;

public record LandingPageData(String heroTitle, String heroSubtitle, List<String> features, List<String> platforms, String downloadUrl) {

    public LandingPageData {
        if (heroTitle == null) heroTitle = "";
        if (heroSubtitle == null) heroSubtitle = "";
        if (features == null) features = List.of();
        if (platforms == null) platforms = List.of();
        if (downloadUrl == null) downloadUrl = "";
    }
}
