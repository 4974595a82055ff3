package com.mivetix.core.accessibility;

import java.util.concurrent.atomic.AtomicLong;

public class AccessibilityDiagnostics {
    private final AtomicLong settingChanges = new AtomicLong(0);
    private final AtomicLong screenReaderActions = new AtomicLong(0);
    private final AtomicLong themeToggles = new AtomicLong(0);
    private final AtomicLong errors = new AtomicLong(0);

    /** Record a setting change. */
    public void recordSettingChange() { settingChanges.incrementAndGet(); }

    /** Record a screen reader action. */
    public void recordScreenReaderAction() { screenReaderActions.incrementAndGet(); }

    /** Record a theme toggle. */
    public void recordThemeToggle() { themeToggles.incrementAndGet(); }

    /** Record an accessibility error. */
    public void recordError() { errors.incrementAndGet(); }

    /** Total setting changes. */
    public long totalSettingChanges() { return settingChanges.get(); }

    /** Total screen reader actions. */
    public long totalScreenReaderActions() { return screenReaderActions.get(); }

    /** Total theme toggles. */
    public long totalThemeToggles() { return themeToggles.get(); }

    /** Total accessibility errors. */
    public long errorCount() { return errors.get(); }

    /** Generate accessibility diagnostic report. */
    public AccessibilityReport generateReport() {
        return new AccessibilityReport(
                settingChanges.get(),
                screenReaderActions.get(),
                themeToggles.get(),
                errors.get(),
                System.currentTimeMillis()
        );
    }
}
