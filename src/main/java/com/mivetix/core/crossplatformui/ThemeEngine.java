package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages theme rendering and design token resolution.
 *
 * <p>Thread-safe implementation using {@link ConcurrentHashMap}.</p>
 */
public class ThemeEngine {
    private static final Logger log = LoggerFactory.getLogger(ThemeEngine.class);

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private volatile String currentTheme = "dark";

    public ThemeEngine() {
        // Default design tokens
        tokens.put("background.primary", "#1a1a2e");
        tokens.put("background.secondary", "#16213e");
        tokens.put("text.primary", "#ffffff");
        tokens.put("text.secondary", "#a0a0b0");
        tokens.put("accent.primary", "#e94560");
        tokens.put("accent.secondary", "#0f3460");
        tokens.put("border", "#2a2a4a");
        tokens.put("success", "#4caf50");
        tokens.put("warning", "#ff9800");
        tokens.put("error", "#f44336");
    }

    /**
     * Sets the active theme.
     *
     * @param themeId theme identifier
     */
    public void setTheme(String themeId) {
        if (themeId == null) {
            log.warn("Attempted to set theme to null");
            return;
        }
        this.currentTheme = themeId;
        log.info("Set theme to: {}", themeId);
    }

    /**
     * Returns the current active theme.
     *
     * @return theme identifier
     */
    public String getTheme() {
        return currentTheme;
    }

    /**
     * Returns available themes.
     *
     * @return list of theme identifiers
     */
    public List<String> getAvailableThemes() {
        return List.of("dark", "light", "midnight", "high_contrast", "pastel");
    }

    /**
     * Resolves a theme token name to its value.
     *
     * @param tokenName token name
     * @return resolved token value, or null if not found
     */
    public String getToken(String tokenName) {
        if (tokenName == null) {
            return null;
        }
        return tokens.get(tokenName);
    }

    /**
     * Sets a design token value.
     *
     * @param tokenName token name
     * @param value     token value
     */
    public void setToken(String tokenName, String value) {
        if (tokenName == null || value == null) {
            log.warn("Attempted to set token with null arguments");
            return;
        }
        tokens.put(tokenName, value);
        log.info("Set token: {} = {}", tokenName, value);
    }

    /**
     * Resolves a theme token to a color.
     *
     * @param colorToken color token name
     * @return resolved color value as hex string
     */
    public String resolveColor(String colorToken) {
        if (colorToken == null) {
            return "#000000";
        }
        // Try direct token lookup
        String color = tokens.get(colorToken);
        if (color != null) {
            return color;
        }
        // Literal hex colors pass through; anything else falls back to black
        if (colorToken.startsWith("#")) {
            return colorToken;
        }
        return "#000000";
    }

    /**
     * Returns all design tokens.
     *
     * @return unmodifiable map of tokens
     */
    public Map<String, String> getDesignTokens() {
        return Map.copyOf(tokens);
    }
}
