package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Typography system managing font families, sizes, weights, and line heights.
 *
 * <p>Thread-safe implementation using {@link ConcurrentHashMap}.</p>
 */
public class TypographySystem {
    private static final Logger log = LoggerFactory.getLogger(TypographySystem.class);

    private static final Set<String> VALID_FONTS = ConcurrentHashMap.newKeySet();
    static {
        VALID_FONTS.add("Inter");
        VALID_FONTS.add("Roboto");
        VALID_FONTS.add("Open Sans");
        VALID_FONTS.add("Minecraftia");
    }

    private final Map<String, String> fontFamily = new ConcurrentHashMap<>();
    private final Map<String, Integer> fontSize = new ConcurrentHashMap<>();
    private final Map<String, String> fontWeight = new ConcurrentHashMap<>();
    private final Map<String, Integer> lineHeight = new ConcurrentHashMap<>();

    public TypographySystem() {
        // Defaults
        fontFamily.put("body", "Inter");
        fontFamily.put("heading", "Roboto");
        fontSize.put("body", 14);
        fontSize.put("heading", 24);
        fontWeight.put("body", "normal");
        fontWeight.put("heading", "bold");
        lineHeight.put("body", 20);
        lineHeight.put("heading", 32);
    }

    /**
     * Sets the font family for a text style.
     *
     * @param textStyle text style (body, heading, caption, etc.)
     * @param family    font family name
     */
    public void setFontFamily(String textStyle, String family) {
        fontFamily.put(textStyle, family);
        log.info("Font family set for {}: {}", textStyle, family);
    }

    /**
     * Returns the font family for a text style.
     *
     * @param textStyle text style
     * @return font family name
     */
    public String getFontFamily(String textStyle) {
        return fontFamily.getOrDefault(textStyle, "Inter");
    }

    /**
     * Sets the font size for a text style.
     *
     * @param textStyle text style
     * @param size      font size in pixels
     */
    public void setFontSize(String textStyle, int size) {
        fontSize.put(textStyle, size);
        log.info("Font size set for {}: {}", textStyle, size);
    }

    /**
     * Returns the font size for a text style.
     *
     * @param textStyle text style
     * @return font size in pixels
     */
    public int getFontSize(String textStyle) {
        return fontSize.getOrDefault(textStyle, 14);
    }

    /**
     * Sets the font weight for a text style.
     *
     * @param textStyle text style
     * @param weight    font weight (normal, bold, etc.)
     */
    public void setFontWeight(String textStyle, String weight) {
        fontWeight.put(textStyle, weight);
        log.info("Font weight set for {}: {}", textStyle, weight);
    }

    /**
     * Returns the font weight for a text style.
     *
     * @param textStyle text style
     * @return font weight
     */
    public String getFontWeight(String textStyle) {
        return fontWeight.getOrDefault(textStyle, "normal");
    }

    /**
     * Sets the line height for a text style.
     *
     * @param textStyle text style
     * @param height    line height in pixels
     */
    public void setLineHeight(String textStyle, int height) {
        lineHeight.put(textStyle, height);
        log.info("Line height set for {}: {}", textStyle, height);
    }

    /**
     * Returns the line height for a text style.
     *
     * @param textStyle text style
     * @return line height in pixels
     */
    public int getLineHeight(String textStyle) {
        return lineHeight.getOrDefault(textStyle, 20);
    }

    /**
     * Resolves all typography properties for a text style as a map.
     *
     * @param textStyle text style
     * @return map of typography properties
     */
    public Map<String, Object> getTextStyle(String textStyle) {
        return Map.of(
            "fontFamily", getFontFamily(textStyle),
            "fontSize", getFontSize(textStyle),
            "fontWeight", getFontWeight(textStyle),
            "lineHeight", getLineHeight(textStyle)
        );
    }

    /**
     * Registers a custom font.
     *
     * @param fontName font name
     */
    public void registerFont(String fontName) {
        VALID_FONTS.add(fontName);
        log.info("Font registered: {}", fontName);
    }

    /**
     * Returns all available fonts.
     *
     * @return unmodifiable set of font names
     */
    public Set<String> getAvailableFonts() {
        return Set.copyOf(VALID_FONTS);
    }
}
