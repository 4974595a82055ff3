package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hierarchical theme management system.
 *
 * <p>Thread-safe implementation using {@link ConcurrentHashMap}.</p>
 */
public class ThemeHierarchy {
    private static final Logger log = LoggerFactory.getLogger(ThemeHierarchy.class);

    private final Map<String, Map<String, String>> themeTokens = new ConcurrentHashMap<>();
    private final Map<String, String> parentThemes = new ConcurrentHashMap<>();

    /**
     * Registers a theme with its tokens.
     *
     * @param themeId theme identifier
     * @param tokens  theme tokens
     */
    public void registerTheme(String themeId, Map<String, String> tokens) {
        themeTokens.put(themeId, new ConcurrentHashMap<>(tokens));
        log.info("Theme registered: {}", themeId);
    }

    /**
     * Returns the tokens defined for a specific theme (no inheritance).
     *
     * @param themeId theme identifier
     * @return unmodifiable copy of theme-specific tokens
     */
    public Map<String, String> getTheme(String themeId) {
        Map<String, String> tokens = themeTokens.get(themeId);
        return tokens == null ? Map.of() : Map.copyOf(tokens);
    }

    /**
     * Sets the parent theme for a theme, enabling token inheritance.
     *
     * @param themeId        child theme identifier
     * @param parentThemeId  parent theme identifier
     */
    public void setParentTheme(String themeId, String parentThemeId) {
        if (themeTokens.containsKey(themeId) && themeTokens.containsKey(parentThemeId)) {
            parentThemes.put(themeId, parentThemeId);
            log.info("Parent theme set: {} -> {}", themeId, parentThemeId);
        }
    }

    /**
     * Returns the parent theme of a theme.
     *
     * @param themeId theme identifier
     * @return parent theme identifier, or null
     */
    public String getParentTheme(String themeId) {
        return parentThemes.get(themeId);
    }

    /**
     * Resolves a theme token with inheritance.
     *
     * <p>Checks the current theme first, then walks up the parent chain
     * until the token is found or no parent exists.</p>
     *
     * @param themeId  theme identifier
     * @param tokenName token name
     * @return resolved token value, or null if not found
     */
    public String resolveToken(String themeId, String tokenName) {
        String currentId = themeId;
        while (currentId != null) {
            Map<String, String> tokens = themeTokens.get(currentId);
            if (tokens != null && tokens.containsKey(tokenName)) {
                return tokens.get(tokenName);
            }
            currentId = parentThemes.get(currentId);
        }
        return null;
    }

    /**
     * Returns all tokens for a theme, including inherited ones.
     *
     * @param themeId theme identifier
     * @return unmodifiable copy of all resolved tokens
     */
    public Map<String, String> getInheritedTokens(String themeId) {
        Map<String, String> result = new HashMap<>();
        // Collect from root to leaf
        List<String> chain = getThemeChain(themeId);
        for (int i = chain.size() - 1; i >= 0; i--) {
            Map<String, String> tokens = themeTokens.get(chain.get(i));
            if (tokens != null) {
                result.putAll(tokens);
            }
        }
        return Map.copyOf(result);
    }

    /**
     * Returns the inheritance chain for a theme.
     *
     * @param themeId theme identifier
     * @return list of theme IDs from most specific to least specific
     */
    public List<String> getThemeChain(String themeId) {
        List<String> chain = new ArrayList<>();
        String currentId = themeId;
        while (currentId != null && themeTokens.containsKey(currentId)) {
            chain.add(currentId);
            currentId = parentThemes.get(currentId);
            // Prevent infinite loops
            if (chain.contains(currentId)) break;
        }
        return List.copyOf(chain);
    }
}
