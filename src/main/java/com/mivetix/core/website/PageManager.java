/*
 * Stores pages by id and renders them by filling {{key}} placeholders in the stored HTML from a
 * caller's map. Rendering returns a new PageContent and leaves the stored one untouched.
 * Navigation items and the footer are fixed at construction and returned as they are.
 */
package com.mivetix.core.website;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageManager {

    private static final Logger log = LoggerFactory.getLogger(PageManager.class);

    /**
     * Registering a page with an existing id replaces it, and lookups for an unknown id return
     * null.
     */
    private final ConcurrentHashMap<String, PageContent> pages = new ConcurrentHashMap<>();
    private final List<NavItem> navigation = List.of(
        new NavItem("Home", "/", "home", List.of()),
        new NavItem("Download", "/download", "download", List.of()),
        new NavItem("Extensions", "/extensions", "extensions", List.of()),
        new NavItem("Docs", "/docs", "docs", List.of()),
        new NavItem("Status", "/status", "status", List.of())
    );
    private final FooterData footer = new FooterData("2024 Hero Client", List.of(
        new NavItem("Privacy", "/privacy", "", List.of()),
        new NavItem("Terms", "/terms", "", List.of())
    ), Map.of("github", "https://github.com/example-client", "twitter", "https://twitter.com/example-client"));

    public PageContent renderPage(String pageId, Map<String, String> context) {
        PageContent base = pages.get(pageId);
        if (base == null) {
            return null;
        }

        // Substitute {{key}} placeholders with values from the context
        String renderedHtml = base.html();
        if (context != null) {
            for (Map.Entry<String, String> entry : context.entrySet()) {
                // Each entry replaces every occurrence of its placeholder, e.g. "Hi {{name}}" with
                // name=Ann gives "Hi Ann". Placeholders with no entry stay in the output, and a
                // null value makes String.replace throw.
                renderedHtml = renderedHtml.replace("{{" + entry.getKey() + "}}", entry.getValue());
            }
        }

        return new PageContent(base.pageId(), base.title(), renderedHtml, base.metadata());
    }

    public void registerPage(PageContent page) {
        pages.put(page.pageId(), page);
    }

    public PageContent getPage(String pageId) {
        return pages.get(pageId);
    }

    public List<NavItem> getNavigation() {
        return List.copyOf(navigation);
    }

    public FooterData getFooter() {
        return footer;
    }
}
