/*
 * Exercises the AccessibilityManager resolved from the booted container, together with its
 * color-blind adjuster, high-contrast theme, screen reader and diagnostics. The manager is shared
 * by every test and never reset, so each test asserts only on values it has just set itself or on
 * differences between two reports.
 */
package com.mivetix.core.accessibility;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessibilityManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AccessibilityManager manager() { return Hero.services().resolve(AccessibilityManager.class); }

    @Test
    void scalesAreClampedToHalfToThree() {
        AccessibilityManager m = manager();
        // 5.0 is above the upper bound and reads back as 3.0; 0.1 is below the lower bound and
        // reads back as 0.5.
        m.setTextScale(5.0);
        assertEquals(3.0, m.getTextScale());
        m.setUIScale(0.1);
        assertEquals(0.5, m.getUIScale());
        // An in-range value passes unchanged and also shows up in the settings snapshot.
        m.setTextScale(1.25);
        assertEquals(1.25, m.getSettings().textScale());
    }

    @Test
    void modeSwitchesShowInSettingsAndTheme() {
        AccessibilityManager m = manager();
        m.setHighContrast(true);
        m.setReduceMotion(true);
        m.setFontFamily("mono");
        assertTrue(m.isHighContrast());
        assertTrue(m.getHighContrastTheme().isActive());
        AccessibilitySettings s = m.getSettings();
        assertTrue(s.reduceMotion());
        assertEquals("mono", s.fontFamily());
        m.setHighContrast(false);
        assertFalse(m.getHighContrastTheme().isActive());
    }

    @Test
    void colorBlindAdjusterClampsAndIgnoresUnknownModes() {
        ColorBlindAdjuster a = manager().getColorBlindAdjuster();
        // Pure red under achromatopsia becomes 76 on every channel.
        assertEquals(new AdjustedColor(76, 76, 76), a.simulateColorBlindness("achromatopsia", 255, 0, 0));
        // Channels are clamped to 0..255 first, so 400, -5, -9 acts as 255, 0, 0 and gives the
        // same result.
        assertEquals(new AdjustedColor(76, 76, 76), a.simulateColorBlindness("achromatopsia", 400, -5, -9));
        String before = a.getMode();
        // An unknown mode name is ignored and the previous mode stays.
        a.setMode("martian");
        assertEquals(before, a.getMode());
        // Tritanopia leaves red and green here but turns blue 17 into 7.
        assertEquals(new AdjustedColor(255, 0, 7), a.simulateColorBlindness("tritanopia", 255, 0, 17));
    }

    @Test
    void paletteChangesColoursAndUnknownIsIgnored() {
        HighContrastTheme t = manager().getHighContrastTheme();
        t.setPalette("ocean");
        assertEquals("navy", t.getBackgroundColor());
        assertEquals("cyan", t.getForegroundColor());
        // An unknown palette is ignored, so ocean remains.
        t.setPalette("plaid");
        assertEquals("ocean", t.getPalette());
    }

    @Test
    void screenReaderSpeaksAndClampsItsSettings() {
        ScreenReaderService r = manager().getScreenReaderService();
        r.stopSpeaking();
        // Blank and null text are not spoken, so the reader stays idle.
        r.speak("  ");
        r.speak(null);
        assertFalse(r.isSpeaking());
        r.speak("Hello");
        assertTrue(r.isSpeaking());
        r.stopSpeaking();
        assertFalse(r.isSpeaking());
        // Rate 9 clamps to 3.0, and volume -1 clamps to 0.0.
        r.setSpeechRate(9);
        assertEquals(3.0, r.getSpeechRate());
        r.setSpeechVolume(-1);
        assertEquals(0.0, r.getSpeechVolume());
        r.setVoice("female");
        // An unknown voice is ignored, keeping female.
        r.setVoice("robot");
        assertEquals("female", r.getVoice());
    }

    @Test
    void reportCountsThemeTogglesAndSpokenLinesOnly() {
        AccessibilityManager m = manager();
        AccessibilityReport before = m.getDiagnostics().generateReport();
        m.setHighContrast(true);
        m.getScreenReaderService().speak("Hi");
        m.getScreenReaderService().speak("");
        AccessibilityReport after = m.getDiagnostics().generateReport();
        // Deltas are asserted because other tests change the same manager. The theme switch counts
        // once as a setting change and once as a toggle, and only the non-empty line counts as a
        // screen reader action.
        assertEquals(1, after.totalSettingChanges() - before.totalSettingChanges());
        assertEquals(1, after.totalScreenReaderActions() - before.totalScreenReaderActions());
        assertEquals(1, after.totalThemeToggles() - before.totalThemeToggles());
        assertEquals(0, after.errorCount() - before.errorCount());
    }
}
