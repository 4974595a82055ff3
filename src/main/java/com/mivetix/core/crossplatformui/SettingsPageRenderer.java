package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Renders module settings pages in the client UI.
 *
 * <p>Thread-safe implementation using {@link ConcurrentHashMap}.</p>
 */
public class SettingsPageRenderer {
    private static final Logger log = LoggerFactory.getLogger(SettingsPageRenderer.class);

    /**
     * Represents a rendered settings page.
     *
     * @param id       page identifier
     * @param title    page title
     * @param sections map of section names to content
     */
    public record PageLayout(String id, String title, Map<String, String> sections) {
        /**
         * Stores an unmodifiable copy of the sections.
         */
        public PageLayout {
            sections = Map.copyOf(sections);
        }
    }

    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<String, String> pageCategories = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();

    /**
     * 渲染布局。
     *
     * @param pageId page identifier to render
     * @return a populated layout for the given page, or {@code null} if the page is unknown
     */
    public PageLayout renderPage(String pageId) {
        if (pageId == null) {
            return null;
        }
        String title = pages.get(pageId);
        if (title == null) {
            log.warn("Unknown page: {}", pageId);
            return null;
        }
        ConcurrentHashMap<String, String> sections = new ConcurrentHashMap<>();
        sections.put("general", "General settings for " + title);
        sections.put("advanced", "Advanced settings for " + title);
        log.info("Rendered page: {} ({})", pageId, title);
        return new PageLayout(pageId, title, sections);
    }

    /**
     * Returns all registered settings pages sorted alphabetically by id.
     *
     * @return unmodifiable sorted list of "<pageId>: <title>" strings
     */
    public List<String> getAvailablePages() {
        return pages.entrySet().stream()
            .map(e -> e.getKey() + ": " + e.getValue())
            .sorted()
            .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Registers a new settings page.
     *
     * @param id        page identifier (nullable → ignored)
     * @param title     page title (nullable → ignored)
     * @param category  page category (nullable → category not tracked)
     */
    public void registerPage(String id, String title, String category) {
        if (id == null || title == null) {
            log.warn("Attempted to register page with null arguments");
            return;
        }
        pages.put(id, title);
        if (category != null) {
            pageCategories.put(id, category);
        }
        log.info("Registered page: {} ({}) in category {}", id, title, category);
    }

    /**
     * Stores a setting value.
     *
     * @param key   setting key
     * @param value setting value
     */
    public void setSetting(String key, String value) {
        if (key == null || value == null) {
            log.warn("Attempted to set setting with null arguments");
            return;
        }
        settings.put(key, value);
        log.info("Set setting: {} = {}", key, value);
    }

    /**
     * Returns the stored value for a setting key.
     *
     * @param key setting key (nullable → null)
     * @return setting value, or {@code null} if the key is not set
     */
    public String getSetting(String key) {
        if (key == null) {
            return null;
        }
        return settings.get(key);
    }

    /**
     * Returns all stored settings as an unmodifiable map.
     *
     * @return unmodifiable copy of all settings
     */
    public Map<String, String> getAllSettings() {
        return Map.copyOf(settings);
    }
}
