package com.mivetix.core.accessibility;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

public class AccessibilityManager {
    private static final Logger log = LoggerFactory.getLogger(AccessibilityManager.class);

    private final ScreenReaderService screenReaderService;
    private final HighContrastTheme highContrastTheme;
    private final ColorBlindAdjuster colorBlindAdjuster;
    private final AccessibilityDiagnostics diagnostics;
    private final ConcurrentHashMap<String, Object> settings = new ConcurrentHashMap<>();

    public AccessibilityManager() {
        this.diagnostics = new AccessibilityDiagnostics();
        this.screenReaderService = new ScreenReaderService(diagnostics);
        this.highContrastTheme = new HighContrastTheme();
        this.colorBlindAdjuster = new ColorBlindAdjuster();

        // Default settings
        settings.put("textScale", 1.0);
        settings.put("uiScale", 1.0);
        settings.put("highContrast", false);
        settings.put("screenReaderEnabled", false);
        settings.put("reduceMotion", false);
        settings.put("colorBlindMode", "none");
        settings.put("fontFamily", "default");
    }

    /** Set text scale (0.5 - 3.0). */
    public void setTextScale(double scale) {
        settings.put("textScale", Math.max(0.5, Math.min(3.0, scale)));
        diagnostics.recordSettingChange();
        log.info("Text scale set to {}", scale);
    }

    /** Get current text scale. */
    public double getTextScale() { return (double) settings.getOrDefault("textScale", 1.0); }

    /** Enable or disable high contrast mode. */
    public void setHighContrast(boolean enabled) {
        settings.put("highContrast", enabled);
        if (enabled) highContrastTheme.activate();
        else highContrastTheme.deactivate();
        diagnostics.recordSettingChange();
        diagnostics.recordThemeToggle();
        log.info("High contrast set to {}", enabled);
    }

    /** Check if high contrast is enabled. */
    public boolean isHighContrast() { return (boolean) settings.getOrDefault("highContrast", false); }

    /** Enable or disable screen reader support. */
    public void setScreenReaderEnabled(boolean enabled) {
        settings.put("screenReaderEnabled", enabled);
        diagnostics.recordSettingChange();
        log.info("Screen reader enabled set to {}", enabled);
    }

    /** Check if screen reader support is enabled. */
    public boolean isScreenReaderEnabled() { return (boolean) settings.getOrDefault("screenReaderEnabled", false); }

    /** Enable or disable reduced motion mode. */
    public void setReduceMotion(boolean enabled) {
        settings.put("reduceMotion", enabled);
        diagnostics.recordSettingChange();
        log.info("Reduce motion set to {}", enabled);
    }

    /** Check if reduced motion mode is enabled. */
    public boolean isReduceMotion() { return (boolean) settings.getOrDefault("reduceMotion", false); }

    /** Set color blind adjustment mode. */
    public void setColorBlindMode(String mode) {
        settings.put("colorBlindMode", mode);
        colorBlindAdjuster.setMode(mode);
        diagnostics.recordSettingChange();
        log.info("Color blind mode set to {}", mode);
    }

    /** Get current color blind mode. */
    public String getColorBlindMode() { return (String) settings.getOrDefault("colorBlindMode", "none"); }

    /** Set font family for the UI. */
    public void setFontFamily(String font) {
        settings.put("fontFamily", font);
        diagnostics.recordSettingChange();
        log.info("Font family set to {}", font);
    }

    /** Get current font family. */
    public String getFontFamily() { return (String) settings.getOrDefault("fontFamily", "default"); }

    /** Set UI scale (0.5 - 3.0). */
    public void setUIScale(double scale) {
        settings.put("uiScale", Math.max(0.5, Math.min(3.0, scale)));
        diagnostics.recordSettingChange();
        log.info("UI scale set to {}", scale);
    }

    /** Get current UI scale. */
    public double getUIScale() { return (double) settings.getOrDefault("uiScale", 1.0); }

    /** Get AccessibilitySettings record. */
    public AccessibilitySettings getSettings() {
        return new AccessibilitySettings(
                getTextScale(), getUIScale(), isHighContrast(),
                isScreenReaderEnabled(), isReduceMotion(),
                getColorBlindMode(), getFontFamily()
        );
    }

    /** Get diagnostics. */
    public AccessibilityDiagnostics getDiagnostics() { return diagnostics; }

    /** Get screen reader service. */
    public ScreenReaderService getScreenReaderService() { return screenReaderService; }

    /** Get high contrast theme. */
    public HighContrastTheme getHighContrastTheme() { return highContrastTheme; }

    /** Get color blind adjuster. */
    public ColorBlindAdjuster getColorBlindAdjuster() { return colorBlindAdjuster; }
}
