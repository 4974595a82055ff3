/*
 * Tests the screenshot studio manager together with the capture engine, annotation engine and
 * diagnostics it exposes. Captures are stored under generated ids and can be fetched, listed,
 * exported and deleted. Exports and annotations feed the diagnostics counters, which are compared
 * before and after each action. Capture settings changed on the engine apply to later captures and
 * are restored in finally, because the manager outlives each test.
 */
package com.mivetix.core.screenshotstudio;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScreenshotStudioManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ScreenshotStudioManager studio() { return Hero.services().resolve(ScreenshotStudioManager.class); }

    @Test
    void capturesAreSavedListedAndDeleted() {
        // A full capture uses 1920 by 1080, reports a size of 10 bytes and has an id starting with
        // "ss-".
        Screenshot full = studio().captureScreenshot();
        assertTrue(full.screenshotId().startsWith("ss-"));
        assertEquals(1920, full.width());
        assertEquals(1080, full.height());
        assertEquals(10, full.sizeBytes());
        // A 300 by 200 region taken at offset 5,5 keeps the requested dimensions and reports a
        // size of 5 bytes.
        Screenshot region = studio().captureRegion(5, 5, 300, 200);
        assertEquals(List.of(300, 200, 5), List.of(region.width(), region.height(), (int) region.sizeBytes()));
        // Lookup returns a screenshot equal to the one captured, and the listing contains both the
        // full and the region capture.
        assertEquals(full, studio().getScreenshot(full.screenshotId()));
        assertTrue(studio().listScreenshots().containsAll(List.of(full, region)));
        // Deleting returns true once. Afterwards the lookup gives null and a second delete returns
        // false.
        assertTrue(studio().deleteScreenshot(region.screenshotId()));
        assertNull(studio().getScreenshot(region.screenshotId()));
        assertFalse(studio().deleteScreenshot(region.screenshotId()));
    }

    @Test
    void exportsAreCountedAndUnknownOnesRecordAnError() {
        // Two reports are taken around one capture and two exports. A successful export counts one
        // success, while exporting an unknown id returns false and counts both a failed export and
        // an error.
        ScreenshotDiagnostics diag = studio().getDiagnostics();
        ScreenshotReport before = diag.generateReport();
        Screenshot shot = studio().captureScreenshot();
        assertTrue(studio().exportScreenshot(shot.screenshotId(), "jpg"));
        assertFalse(studio().exportScreenshot("ss-none", "jpg"));
        ScreenshotReport after = diag.generateReport();
        assertEquals(before.totalCaptures() + 1, after.totalCaptures());
        assertEquals(before.successfulExports() + 1, after.successfulExports());
        assertEquals(before.failedExports() + 1, after.failedExports());
        assertEquals(before.errorCount() + 1, after.errorCount());
    }

    @Test
    void annotationsAttachToTheirScreenshot() {
        Screenshot shot = studio().captureScreenshot();
        // Annotation ids start with "ann-". The texts are sorted before comparing, so the order
        // the engine returns them in does not matter.
        Annotation note = studio().addAnnotation(shot.screenshotId(), "boss here", 10, 20);
        assertTrue(note.annotationId().startsWith("ann-"));
        studio().addAnnotation(shot.screenshotId(), "loot", 30, 40);
        assertEquals(List.of("boss here", "loot"), studio().getAnnotationEngine().getAnnotationsForScreenshot(shot.screenshotId())
                .stream().map(Annotation::text).sorted().toList());
        long annotations = studio().getDiagnostics().totalAnnotations();
        // A null text or a null screenshot id returns null and is not counted in the annotation
        // total.
        assertNull(studio().addAnnotation(shot.screenshotId(), null, 0, 0));
        assertNull(studio().addAnnotation(null, "x", 0, 0));
        assertEquals(annotations, studio().getDiagnostics().totalAnnotations());
    }

    @Test
    void captureSettingsApplyToNewShots() {
        // The format and delay set on the engine show up in the next capture. Only the format is
        // read beforehand; the delay is reset to 0 in finally.
        CaptureEngine engine = studio().getCaptureEngine();
        String format = engine.getImageFormat();
        try {
            engine.setImageFormat("webp");
            engine.setCaptureDelay(250);
            assertEquals("webp", studio().captureScreenshot().format());
            assertEquals(250, engine.getCaptureDelay());
        } finally {
            engine.setImageFormat(format);
            engine.setCaptureDelay(0);
        }
    }
}
